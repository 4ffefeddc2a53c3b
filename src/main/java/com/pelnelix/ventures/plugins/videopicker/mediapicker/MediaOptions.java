package com.pelnelix.ventures.plugins.videopicker.mediapicker;

import java.io.Serializable;

/** What MediaPickerActivity lists (videos or images) and whether several may be chosen. */
public class MediaOptions implements Serializable {
    private final boolean canSelectVideo;
    private final boolean canSelectMultiVideo;

    private MediaOptions(Builder builder) {
        canSelectVideo = builder.canSelectVideo;
        canSelectMultiVideo = builder.canSelectMultiVideo;
    }

    public boolean canSelectVideo() {
        return canSelectVideo;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    public static class Builder {
        private boolean canSelectVideo;
        private boolean canSelectMultiVideo;

        public Builder selectVideo() {
            canSelectVideo = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            canSelectMultiVideo = multi;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
