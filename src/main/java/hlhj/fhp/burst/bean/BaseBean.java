package hlhj.fhp.burst.bean;

/**
 * The answer every burst path gives: code 1 is success, 500 asks for a login; data is what the
 * path returns (a new comment's id, for example) as text.
 */
public class BaseBean {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
