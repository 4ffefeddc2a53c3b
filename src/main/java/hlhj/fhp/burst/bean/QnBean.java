package hlhj.fhp.burst.bean;

/**
 * The Qiniu upload settings (qiniu): the upload token, the upload host and the CDN host.
 */
public class QnBean {
    public int code;
    public DataBean data;

    public static class DataBean {
        public String token;
        public String url;
        public String cdn;
    }
}
