package com.xw.banner;

/**
 * The title of one banner image; an advert (isAd 1) shows its tag in front.
 */
public class TitleData {
    public final String title;
    public final int isAd;
    public final String tag;

    public TitleData(String title) {
        this(title, 0, null);
    }

    public TitleData(String title, int isAd, String tag) {
        this.title = title;
        this.isAd = isAd;
        this.tag = tag;
    }
}
