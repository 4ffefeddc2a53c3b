package com.pelbelio.news.mobile.live_xm.video.pojo;

/**
 * The title row of a section in the lists: its name, section id and picture, its background
 * colour, the list kind it belongs to ("video", "audio", "live2"), the style its "more" page
 * takes, and bg (1 or 2: whether the section shows its title line).
 */
public class VideoTitle {
    private String title;
    private int plateId;
    private String urlPath;
    private String backColor;
    private String type;
    private int bg;
    public String style;

    public VideoTitle(String title, int plateId, String urlPath) {
        this.title = title;
        this.plateId = plateId;
        this.urlPath = urlPath;
    }

    public String getTitle() {
        return title;
    }

    public int getPlateId() {
        return plateId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }
}
