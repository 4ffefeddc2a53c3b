/*
 * Holds the reporting token and the time it was fetched, and refreshes it with a GET whose JSON
 * body supplies the token. TokenRequest writes the outer token field directly. refreshToken stamps
 * the time only on a 200 and otherwise stores the literal "null" that ReportTask checks for.
 */
package report;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TokenStore {
    public long tokenTime;
    public String token;

    /**
     * tokenTime starts at 0 and is set only by a successful refresh, so until then the age is
     * measured from the epoch.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - tokenTime > ReportConfig.expireMillis;
    }

    /**
     * A failed refresh leaves tokenTime unchanged.
     */
    public void refreshToken() {
        TokenRequest request = new TokenRequest();
        int code = request.call();
        if(code == 200) {
            tokenTime = System.currentTimeMillis();
        }else {
            token = "null";
        }
    }

    public String getToken() {
        return token;
    }

    public class TokenRequest implements Callable<Integer> {
        /**
         * Counts consecutive retryable failures; it is reset on a 200 or after giving up.
         */
        public int retryCount = 0;

        /**
         * Calls again after 5 s, then after 10 s. A third failure returns 400, which refreshToken
         * treats like any other failure.
         */
        public final Integer retry(){
            retryCount++;
            if(retryCount > 2){
                retryCount = 0;
                return 400;
            }
            try{
                Thread.sleep(retryCount * 5000);
            }catch (InterruptedException e){}
            return this.call();
        }

        /**
         * Closes the error stream first and swallows any close error, so disconnect still runs.
         */
        private void release(HttpURLConnection conn) {
            if(conn == null){
                return;
            }
            try {
                InputStream err = conn.getErrorStream();
                if(err != null){
                    err.close();
                }
            }catch (Exception e) { }
            conn.disconnect();
        }

        @Override
        public Integer call() {
            HttpURLConnection conn = null;
            InputStreamReader reader = null;
            try {
                URL url = new URL("https://api.example/shortvideo/log/token");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                // Reads the body in 1024-char chunks. optString gives an empty string when the key
                // is missing, so a 200 without a token stores "" rather than "null".
                if(responseCode == 200){
                    retryCount = 0;
                    InputStream in = conn.getInputStream();
                    reader = new InputStreamReader(in);
                    char[] buffer = new char[1024];
                    int size;
                    StringBuilder builder = new StringBuilder();
                    while ((size = reader.read(buffer)) != -1) {
                        builder.append(buffer, 0, size);
                    }
                    reader.close();
                    String data = builder.toString();
                    conn.disconnect();
                    JSONObject json = new JSONObject(data);
                    token = json.optString("token");
                    return responseCode;
                }else if(responseCode >= 500){
                    // This connection is released before the nested call opens a new one. The
                    // finally block releases it again once the nested call returns.
                    release(conn);
                    return this.retry();
                }
                // Other codes, such as 4xx, are returned as they are and are not retried.
                return responseCode;
            }catch (UnknownHostException e){
                return this.retry();
            }catch (Exception ignored) {
            }finally {
                if(reader != null){
                    try {
                        reader.close();
                    }catch (Exception e) { }
                }
                release(conn);
            }
            return 400;
        }
    }

}
