package cn.bravanex.emoticons.emoticons;

/**
 * One emoticon: the tag that stands for it in text, such as "[微笑]", and its image.
 */
public class Emoticon {
    private final String text;
    private final int resId;

    public Emoticon(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
