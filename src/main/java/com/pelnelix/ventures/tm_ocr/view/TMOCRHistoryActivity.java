/*
 * Lists saved OCR records and lets the user open or delete them. onCreate fills memoryEntities
 * with every TMMemoryEntity from the DAO given by TMOCRFragment.getDaoInstant() and hands that
 * list to a TMHistoryAdapter. A tap sends the record to TMOCRDetailActivity, and a confirmed long
 * press deletes it from the DAO and from the list. A receiver registered in onCreate and removed
 * in onDestroy reloads the whole list on a REFRESH_LIST broadcast. The title bar takes the day or
 * night color stored in shared preferences.
 */
package com.pelnelix.ventures.tm_ocr.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.adapter.TMHistoryAdapter;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;
import com.pelnelix.ventures.tm_ocr.utils.ToolUtil;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.util.ArrayList;

public class TMOCRHistoryActivity extends TMActivity {

    /**
     * Broadcast action that makes this screen reload its list from the DAO for as long as the
     * activity exists.
     */
    public static final String REFRESH_LIST = "refresh_list";

    private RelativeLayout titleRl;
    private int nightThemeColor;
    private int themeColor;
    private RecyclerView historyLv;
    private ArrayList<TMMemoryEntity> memoryEntities;
    private TMHistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_ocr_history_activity);

        ToolUtil.translucentStatusBar(this, true);

        titleRl = findViewById(R.id.title_rl);

        historyLv = findViewById(R.id.history_lv);
        historyLv.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyLv.setLayoutManager(layoutManager);

        historyLv.addItemDecoration(new SpacesItemDecoration(20));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });

        // Color.parseColor throws IllegalArgumentException if the stored string is not a color.
        // These two colors and titleRl are set before onThemeChanged() is called, and initTheme
        // reads all three.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(TMOCRHistoryActivity.this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(TMOCRHistoryActivity.this));
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(TMOCRHistoryActivity.this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();

        IntentFilter filter = new IntentFilter(REFRESH_LIST);
        // A receiver registered without a handler gets its broadcasts on the main thread, so
        // onReceive cannot run before this method has created memoryEntities and adapter.
        registerReceiver(receiver, filter);

        memoryEntities = new ArrayList<>();
        // The click, long-click and refresh handlers below all index this list by adapter
        // position, so it is filled before the adapter is built.
        memoryEntities.addAll(TMOCRFragment.getDaoInstant().loadAll(TMMemoryEntity.class));
        adapter = new TMHistoryAdapter(this, memoryEntities);
        historyLv.setAdapter(adapter);

        adapter.setOnItemClickListener(new TMHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TMOCRHistoryActivity.this, TMOCRDetailActivity.class);
                // The cast throws ClassCastException unless TMMemoryEntity implements Parcelable.
                // The detail screen reads the record under the key "ocr".
                intent.putExtra("ocr", (Parcelable) memoryEntities.get(position));
                startActivity(intent);
            }
        });

        adapter.setOnLongItemClickListener(new TMHistoryAdapter.OnLongItemClickListener() {
            @Override
            public void onLongItemClick(int position) {
                // Deletion runs only from the 确定 (confirm) button, which sits in the negative
                // slot. 取消 (cancel) has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(TMOCRHistoryActivity.this)
                        .setTitle("提示")
                        .setIcon(R.mipmap.tm_ocr_warning_img)
                        .setMessage("是否删除该条记录？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The entity is deleted from the DAO first and then removed from
                                // memoryEntities at the same position. notifyDataSetChanged then
                                // rebinds every row.
                                TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().delete(memoryEntities.get(position));
                                memoryEntities.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).setNeutralButton("取消", null).create().show();
            }
        });
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            titleRl.setBackgroundColor(themeColor);
        } else {
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is null-checked before it is compared. On a match the list is refilled
            // from the DAO, so records added or deleted elsewhere both show up.
            if (action != null && action.equals(REFRESH_LIST)) {
                memoryEntities.clear();
                memoryEntities.addAll(TMOCRFragment.getDaoInstant().loadAll(TMMemoryEntity.class));
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    /**
     * Gives every row space on the left, right and bottom, and adds top space only to the first
     * row, so neighbouring rows are one space apart rather than two. With space 20, row 0 gets top
     * 20 and bottom 20 while row 1 gets top 0, so 20 px separate them.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //每一项都设左、右和底部的间距
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            //只有第一项设顶部间距
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }
}
