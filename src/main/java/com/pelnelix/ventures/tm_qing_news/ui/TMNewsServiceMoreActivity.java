/*
 * Hosts a fragment chosen by the launching intent: it reads a title, a fragment class name passed
 * as "url" and a plate_id, shows the title, and embeds the named fragment with a JSON argument
 * holding the plate id. A plate_id that is not a positive number, or any exception while building
 * the fragment, shows a toast and closes the screen.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceConfigResp;

public class TMNewsServiceMoreActivity extends TMActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_service_more_layout);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String plate_id = getIntent().getStringExtra("plate_id");
        ImageView back = findViewById(R.id.back);
        TextView tvTitle = findViewById(R.id.title);

        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(tvTitle);
        findViewById(R.id.back).setOnClickListener(this);

        tvTitle.setText(title);
        try {
            // parseInt throws for a null or non-numeric plate_id, which the catch below handles;
            // "0" reaches the else branch and "12" goes on to build the fragment.
            int i = Integer.parseInt(plate_id);
            if (i > 0) {
                ServiceConfigResp config = new ServiceConfigResp();
                config.plantId = plate_id;
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ts = fm.beginTransaction();
                // The fragment class is loaded by name from the "url" extra; a missing or unusable
                // class throws and ends in the catch below.
                Fragment instantiate = Fragment.instantiate(this, url);
                Bundle bundle = new Bundle();
                // Only plantId is set on the config, so the JSON given to the fragment carries
                // that field alone.
                String json = new Gson().toJson(config);
                bundle.putString("json_parameter", json);
                instantiate.setArguments(bundle);
                // After recreation the fragment manager restores the fragment added earlier, so it
                // is added only on a first creation to avoid a second copy.
                if (savedInstanceState == null) {
                    ts.add(R.id.fragment_container, instantiate, instantiate.getClass().getName());
                    ts.commitAllowingStateLoss();
                }
            } else {
                ToastUtils.showToast(this, "参数异常");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "参数异常");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }
}
