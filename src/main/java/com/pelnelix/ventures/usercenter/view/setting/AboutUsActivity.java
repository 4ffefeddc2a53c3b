/*
 * Shows a screen whose title is set in code, keeps the content text view in a field, and on
 * creation builds a JSON request body naming "About.txt" and gets the shared user Ajax model
 * instance. The back row closes the activity.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

public class AboutUsActivity extends UCBaseActivity implements View.OnClickListener {
    private TextView textVi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("关于我们");
        textVi = (TextView) findViewById(R.id.about_us_content_tv);
        getAboutTxt();
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

        // The base class handles the click first, then this screen checks for the back row.
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();

        RelativeLayout bHeadRl = (RelativeLayout) findViewById(R.id.base_header_rl);
    }

    /**
     * Builds a request body with one property, "file_name" set to "About.txt", and gets the model
     * through its context-taking singleton accessor.
     */
    private void getAboutTxt() {
        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("file_name", "About.txt");
        TMUserAjaxModelImpl impl = TMUserAjaxModelImpl.getInstance(this);


    }


}
