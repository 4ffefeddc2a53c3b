package com.pelnelix.ventures.tm_qing_news.pojo;

import java.util.ArrayList;

/**
 * One page of the gallery: a photo, or the related items at the end.
 */
public class PhotoItemWarp {
    public PhotoItem photoItem;
    public ArrayList<Information> abouts;

    public PhotoItemWarp(PhotoItem photoItem, ArrayList<Information> abouts) {
        this.photoItem = photoItem;
        this.abouts = abouts;
    }
}
