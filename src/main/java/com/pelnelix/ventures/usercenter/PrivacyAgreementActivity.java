/*
 * Opens the article screen fixed to the privacy-agreement entry.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;

import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;

/**
 * 隐私协议：即文章页 PcMianzheshenminActivity 的 type "1"（隐私协议文章）
 */
public class PrivacyAgreementActivity extends PcMianzheshenminActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate, so the intent already carries type "1" when the parent's
        // onCreate runs.
        getIntent().putExtra("type", "1");
        super.onCreate(savedInstanceState);
    }
}
