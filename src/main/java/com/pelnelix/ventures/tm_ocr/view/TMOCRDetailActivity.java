/*
 * Shows one scan record passed in by intent, lets the user edit its recognized text, and writes
 * the edit back through the shared DAO session. Saving updates the row, broadcasts a refresh so
 * the list screen can reload, and closes the screen, while back only closes it. The title bar
 * takes the stored day or night color, chosen by the stored night flag.
 */
package com.pelnelix.ventures.tm_ocr.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;
import com.pelnelix.ventures.tm_ocr.utils.ToolUtil;
import com.pelnelix.ventures.tools.TMThemeManager;

public class TMOCRDetailActivity extends TMActivity {

    /**
     * Comes from the "ocr" extra and is null when that extra is missing; in that case the screen
     * stays blank and save only closes it.
     */
    private TMMemoryEntity memoryEntity;
    private RelativeLayout titleRl;
    private TextView titleTv,timeTv,saveBtn;
    private EditText contentEt;
    private int themeColor ,nightThemeColor;
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_ocr_detail_activity);
        ToolUtil.translucentStatusBar(this,true);
        titleRl   = findViewById(R.id.title_rl);
        titleTv   = findViewById(R.id.title_tv);
        timeTv    = findViewById(R.id.time_tv);
        contentEt = findViewById(R.id.content_et);
        saveBtn   = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                //点击保存按钮后更新该条数据
                if (memoryEntity == null) {
                    finish();
                    return;
                }
                memoryEntity.setValue(contentEt.getText().toString());
                // The update matches the row by the entity's key, so the parcelled copy overwrites
                // the stored record instead of adding a new one.
                TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().update(memoryEntity);
                //数据库数据改变，发送广播，更新列表页
                Intent intent = new Intent("refresh_list");
                sendBroadcast(intent);
                finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });

        //读取日间与夜间主题色
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(TMOCRDetailActivity.this));
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // color such as "#RRGGBB".
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(TMOCRDetailActivity.this));
        // Both colors are read and the mode is set before onThemeChanged runs, because initTheme
        // chooses between those fields by that mode.
        if (TMSharedPUtil.getTMNight(TMOCRDetailActivity.this)) {
            TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.NIGHT);
        }else {
            TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
        }
        onThemeChanged();

        memoryEntity = getIntent().getParcelableExtra("ocr");
        if (memoryEntity!=null){
            timeTv.setText("扫描时间："+memoryEntity.getTime());
            contentEt.setText(memoryEntity.getValue());
            // Puts the cursor after the last character so typing appends; for a 12-character text
            // it goes to position 12.
            contentEt.setSelection(memoryEntity.getValue().length());
            // This uses the same code-to-label mapping as the history list, and any other code
            // leaves the title as the layout set it.
            switch (memoryEntity.getType()){
                case 0:
                    titleTv.setText("文字");
                    break;
                case 1:
                    titleTv.setText("银行卡");
                    break;
                case 2:
                    titleTv.setText("身份证");
                    break;
                case 3:
                    titleTv.setText("驾驶证");
                    break;
                case 4:
                    titleTv.setText("行驶证");
                    break;
                case 5:
                    titleTv.setText("车牌");
                    break;
                case 6:
                    titleTv.setText("票据");
                    break;
            }
        }
    }
    /**
     * Colors the title bar with the day color in DAY mode and with the night color in any other
     * mode.
     */
    @Override
    protected void initTheme() {
        super.initTheme();
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            titleRl.setBackgroundColor(themeColor);
        } else {
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }
}
