/*
 * Shows a SecondLevelFragment, built from the launching intent's extras, in the flMain container,
 * and gives that fragment the first say on the back key.
 */
package com.example.pengpai;

import android.os.Bundle;

import com.pelnelix.ventures.base.TMActivity;

/**
 * Opens the page a politics page asks for (skipToDetailsPage, extra "load_url") in a
 * SecondLevelFragment.
 */
public class WebInvokeActivity extends TMActivity {
    private SecondLevelFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        fragment = SecondLevelFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.flMain, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Only a false answer from the fragment falls through to the default back handling.
        if (!fragment.onBackPress()) {
            super.onBackPressed();
        }
    }
}
