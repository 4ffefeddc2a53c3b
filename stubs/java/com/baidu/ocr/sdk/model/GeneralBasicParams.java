// Stand-in for the Baidu OCR SDK's general text recognition request.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    public void setImageFile(File imageFile) {
    }
}
