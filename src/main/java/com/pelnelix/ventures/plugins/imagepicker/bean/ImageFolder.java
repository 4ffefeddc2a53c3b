/*
 * Serializable folder of picked images with a name, path, cover image and image list, where
 * equality compares path and name ignoring case.
 */
package com.pelnelix.ventures.plugins.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when the cast fails, which falls back to identity equality.
        return super.equals(o);
    }
}
