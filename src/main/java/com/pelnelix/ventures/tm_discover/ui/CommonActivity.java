/*
 * Opens a fragment whose class name arrives in the intent extra "android_src" and is instantiated
 * by reflection. Most fragments receive the "json_parameter" string as an argument, while a
 * TMOCRFragment instead gets "auth_key" through the static setAKSK. Any exception during setup
 * shows a toast and finishes the activity. Back presses go to FragmentBackHelper before the
 * default behaviour.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_ocr.utils.ToolUtil;
import com.pelnelix.ventures.tm_ocr.view.TMOCRFragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

public class CommonActivity extends TMActivity implements View.OnClickListener, TitleChange {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tm_discover_activity_common);


        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is added and the activity stays empty.
        if (bundle != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();

                String fragmentName = bundle.getString("android_src");
                String jsonParameter = bundle.getString("json_parameter");
                // A null or unknown class name makes this throw, and the catch below turns that
                // into a toast and finish().
                Fragment fragment = Fragment.instantiate(this, fragmentName);
                if (!(fragment instanceof TMOCRFragment)) {
                    Bundle args = new Bundle();
                    args.putString("json_parameter", jsonParameter);
                    fragment.setArguments(args);
                }
                // After recreation the manager restores the old fragment, so the new instance is
                // still built but never added.
                if (savedInstanceState == null) {
                    transaction.add(R.id.content_ll, fragment);
                    transaction.commit();
                }

                // This runs on every create, recreation included, because the key is set on the
                // class, not on the added instance.
                if (fragment instanceof TMOCRFragment) {
                    TMOCRFragment.setAKSK(bundle.getString("auth_key"), null);
                }

                ToolUtil.translucentStatusBar(this, true);

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "\u8df3\u8f6c\u670d\u52a1\u5931\u8d25", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showTitle() {

    }

    @Override
    public void hideTitle() {

    }


    @Override
    public void onBackPressed() {
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

}
