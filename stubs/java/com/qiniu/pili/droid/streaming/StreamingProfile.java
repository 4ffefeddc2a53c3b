// Stand-in for PLDroidMediaStreaming's StreamingProfile (com.qiniu.pili.droid.streaming): the push
// settings; the publish url must be an rtmp:// address.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    public enum EncoderRCModes {QUALITY_PRIORITY}

    public enum ENCODING_ORIENTATION {PORT, LAND}

    private int mVideoQuality;
    private int mAudioQuality;
    private int mEncodingSizeLevel;
    private EncoderRCModes mRCMode;
    private ENCODING_ORIENTATION mOrientation = ENCODING_ORIENTATION.PORT;
    private URI mPublishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        mVideoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        mAudioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        mEncodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        mRCMode = mode;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        mOrientation = orientation;
        return this;
    }

    public ENCODING_ORIENTATION getEncodingOrientation() {
        return mOrientation;
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        if (url == null) {
            throw new URISyntaxException("null", "no publish url");
        }
        URI uri = new URI(url);
        if (!"rtmp".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(url, "not an rtmp url");
        }
        mPublishUrl = uri;
        return this;
    }

    public URI getPublishUrl() {
        return mPublishUrl;
    }
}
