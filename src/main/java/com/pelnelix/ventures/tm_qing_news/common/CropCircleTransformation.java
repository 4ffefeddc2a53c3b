package com.pelnelix.ventures.tm_qing_news.common;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops the picture to a circle (head pictures and logos).
 */
public class CropCircleTransformation extends CircleCrop {
}
