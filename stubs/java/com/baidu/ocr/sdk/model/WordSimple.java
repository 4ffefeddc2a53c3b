// Stand-in for the Baidu OCR SDK's recognised line of text.
package com.baidu.ocr.sdk.model;

public class WordSimple {

    private String words;

    public String getWords() {
        return words;
    }
}
