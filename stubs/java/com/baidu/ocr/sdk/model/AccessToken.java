// Stand-in for the Baidu OCR SDK's access token.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
