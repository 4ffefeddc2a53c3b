/*
 * Hosts a single list fragment under a title bar. It reads the title, plate id, style, row count
 * and width/height ratio from its intent, styles the back icon and title, and passes the last four
 * values to a new TMNewsLisMoreNoLazyFragment. Tapping back closes the activity.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

public class TMNewsListMoreActivity extends TMActivity {

    /**
     * These strings equal the fragment's keys, so each extra is forwarded under the same name the
     * fragment reads.
     */
    public static final String PLATE_ID = "plate_id";
    public static final String TITLE = "title";
    public static final String PLATE_STYLE = "plate_style";
    public static final String JX_ROW = "jx_banner_row";
    public static final String JX_WH = "jx_banner_wh";

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.tm_qing_news_activity_list_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        String title = getIntent().getStringExtra(TITLE);
        // Falls back to 0 when the extra is absent.
        int plateId = getIntent().getIntExtra(PLATE_ID, 0);
        String style = getIntent().getStringExtra(PLATE_STYLE);
        // Row and ratio stay strings here; the fragment parses them and keeps its defaults of 1 if
        // either is empty.
        String rowStr = getIntent().getStringExtra(JX_ROW);
        String jxWH = getIntent().getStringExtra(JX_WH);
        ImageView back = findViewById(R.id.back);
        TextView titleTextView = findViewById(R.id.title);

        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(titleTextView);
        // The activity itself is the click listener, handled in onClick.
        findViewById(R.id.back).setOnClickListener(this);
        titleTextView.setText(title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment under this tag, such as one restored after recreation, is removed in the same
        // transaction, so the container holds only the new instance.
        Fragment fragment = fragmentManager.findFragmentByTag(TMNewsLisMoreNoLazyFragment.class.getName());
        if (fragment != null) {
            transaction.remove(fragment);
        }
        fragment = new TMNewsLisMoreNoLazyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLATE_ID, plateId);
        bundle.putString(PLATE_STYLE, style);
        bundle.putString(JX_ROW, rowStr);
        bundle.putString(JX_WH, jxWH);
        fragment.setArguments(bundle);
        transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        // Commits even if the activity state is already saved, rather than throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracker before it is handled.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        // Only the back button is handled; other ids do nothing.
        if(id == R.id.back){
            finish();
        }
    }

}
