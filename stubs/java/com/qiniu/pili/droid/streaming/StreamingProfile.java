// Stand-in for PLDroidMediaStreaming's StreamingProfile (com.qiniu.pili.droid.streaming): the push
// settings; the publish url must be an rtmp:// address.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Only the publish url is kept; the quality, size, rate-control and orientation setters ignore
 * their argument, which the SDK's profile hands to its encoder.
 */
public class StreamingProfile {
    public enum EncoderRCModes {QUALITY_PRIORITY}

    public enum ENCODING_ORIENTATION {PORT, LAND}

    private URI mPublishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        return this;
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
