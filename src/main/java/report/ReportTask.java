/*
 * Posts ReportData as JSON to a reporting endpoint whose URL carries a token from TokenStore, then
 * calls ReportSender.report. Failures re-run the whole task in place through retry, which limits
 * the attempts with failCount.
 */
package report;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 每24小时执行一次，向服务器上报数据
 * 上传服务器失败时，间隔一段时间再次上传，间隔失败按照idx * 5s
 *
 * */
public class ReportTask implements Runnable{
    /**
     * The scheduler reuses one ReportTask instance, so this count and the token store persist
     * across the daily runs.
     */
    public int failCount = 0;
    public TokenStore tokenStore = new TokenStore();

    /**
     * A token of "null" marks a failed refresh; retry then re-runs the whole task on this thread
     * and null is returned instead of a URL.
     */
    public final String buildUrl() {
        if (tokenStore.getToken() == null || tokenStore.isExpired()){
            tokenStore.refreshToken();
        }
        if (tokenStore.getToken().equals("null")){
            retry();
            return null;
        }

        return "https://data.example/api/v1/data?host=sdkTest&sourcetype=json&repo=sdk&token=" + tokenStore.getToken();
    }

    /**
     * Calls run again on the same thread after 5 s, then after 10 s. A third failure resets the
     * count and gives up until the next scheduled run. Each re-run nests inside the failing call,
     * which returns only once the nested run finishes.
     */
    public final void retry(){
        failCount++;
        if(failCount > 2){
            failCount = 0;
            return;
        }
        try{
            Thread.sleep(failCount * 5000);
        }catch (InterruptedException e){}
        this.run();
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // Checked on every attempt, retries included, so disabling reporting also stops
            // pending retries from posting.
            if(!ReportManager.getInstance().getEnabled()){
                return;
            }
            String builtUrl = this.buildUrl();
            if(builtUrl == null){
                return;
            }
            URL url = new URL(builtUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            setHeaders(conn);
            String str = ReportData.toJson();
            OutputStream os = conn.getOutputStream();
            os.write(str.getBytes());
            os.flush();
            os.close();
            int responseCode = conn.getResponseCode();
            conn.disconnect();
            // Server errors retry and 200 resets the failure count. Any other status still
            // falls through to report(); exceptions retry.
            if(responseCode >= 500){
                this.retry();
                return;
            }
            if(responseCode == 200){
                failCount = 0;
            }
        }catch (UnknownHostException e){
            this.retry();
            return;
        }catch (Exception e){
            if(conn != null){
                conn.disconnect();
            }
            this.retry();
            return;
        }

        // Reached after a 200 or any status below 500. Retry paths return before this line, so a
        // successful nested run makes its own call here.
        ReportSender.getInstance().report();
    }

    public final void setHeaders(HttpURLConnection conn){
        conn.setRequestProperty("Content-Type","application/json");
    }

}
