// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (not served at
// this API by any registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
