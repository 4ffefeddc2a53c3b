// Stand-in for the old (4.x) Weibo SDK's com.sina.weibo.sdk.api.TextObject (not served at this API
// by any registry).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
