/*
 * An immutable option set made through the nested Builder: set the flags on a Builder, then build
 * copies them into final fields that the getters expose. Because it is Serializable, it can be
 * passed as an Intent extra.
 */
package com.pelnelix.ventures.plugins.videopicker.mediapicker;

import java.io.Serializable;

/** What MediaPickerActivity lists (videos or images), whether several may be chosen and how many at most. */
public class MediaOptions implements Serializable {
    private final boolean canSelectVideo;
    private final boolean canSelectMultiVideo;
    private final int maxVideos;

    private MediaOptions(Builder builder) {
        canSelectVideo = builder.canSelectVideo;
        canSelectMultiVideo = builder.canSelectMultiVideo;
        maxVideos = builder.maxVideos;
    }

    public boolean canSelectVideo() {
        return canSelectVideo;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    public int getMaxVideos() {
        return maxVideos;
    }

    public static class Builder {
        private boolean canSelectVideo;
        private boolean canSelectMultiVideo;
        /**
         * Defaults to Integer.MAX_VALUE, so without setMaxVideos there is effectively no limit. A
         * builder that is built with no calls has both flags false.
         */
        private int maxVideos = Integer.MAX_VALUE;

        /**
         * This only sets the flag; nothing on the builder sets it back to false.
         */
        public Builder selectVideo() {
            canSelectVideo = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            canSelectMultiVideo = multi;
            return this;
        }

        public Builder setMaxVideos(int max) {
            maxVideos = max;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
