package com.pelnelix.ventures.plugins.imagepicker.bean;

import java.io.Serializable;

/** One image of an ImageFolder (its cover and its images). */
public class ImageItem implements Serializable {
}
