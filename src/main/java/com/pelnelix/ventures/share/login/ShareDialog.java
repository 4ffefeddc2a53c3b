/*
 * Bottom-anchored dialog that shows a grid of share targets and reports the tapped one as a
 * LoginConstant share code. The constructors decide what the grid holds: an explicit list of
 * TMSharePlatform values, or the wechatOnly and qqOnly flags combined with which app ids are
 * configured. onCreate builds parallel icon and name lists and turns them into SimpleAdapter rows.
 * A tap maps the row's icon resource back to a code, and goClick hands that code to the listener
 * and dismisses the dialog.
 */
package com.pelnelix.ventures.share.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.share.R;
import com.pelnelix.ventures.share.bean.TMSharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept only for building the SimpleAdapter.
     */
    private Context mContext;
    private GridView gview;
    /**
     * May be null; goClick then just dismisses the dialog.
     */
    private ShareTypeSelectListener listener;
    /**
     * Each constructor sets at most one of the two flags, so both are never true together; both
     * default to false.
     */
    private boolean wechatOnly = false;
    private boolean qqOnly = false;

    /**
     * An empty list means the app-id-based default grid is used.
     */
    private final List<TMSharePlatform> tmSharePlatforms = new ArrayList<>();


    public ShareDialog(Context context, ShareTypeSelectListener listener) {
        super(context, R.style.TMShareDialog);
        mContext = context;
        this.listener = listener;
    }

    public ShareDialog(Context context, ShareTypeSelectListener listener,List<TMSharePlatform> tmSharePlatforms) {
        super(context, R.style.TMShareDialog);
        mContext = context;
        this.listener = listener;
        // The platform values are copied in, so later changes to the caller's list do not change
        // the grid; a null list throws from addAll.
        this.tmSharePlatforms.clear();
        this.tmSharePlatforms.addAll(tmSharePlatforms);
    }


    /**
     * Parameter order separates the two boolean constructors: a boolean last sets wechatOnly, and
     * a boolean second sets qqOnly.
     */
    public ShareDialog(Context context, ShareTypeSelectListener listener, boolean wechatOnly) {
        super(context, R.style.TMShareDialog);
        mContext = context;
        this.listener = listener;
        this.wechatOnly = wechatOnly;
    }

    public ShareDialog(Context context, boolean qqOnly, ShareTypeSelectListener listener) {
        super(context, R.style.TMShareDialog);
        mContext = context;
        this.listener = listener;
        this.qqOnly = qqOnly;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tm_share);
        List<Integer> iconList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        // A non-empty explicit list wins and the flags are ignored. Tiles follow the list's order,
        // duplicates give duplicate tiles, and platforms not matched below are skipped.
        if (tmSharePlatforms!=null&&!tmSharePlatforms.isEmpty()){
            for (TMSharePlatform platform: tmSharePlatforms) {
                if (platform.equals(TMSharePlatform.QQ)){
                    iconList.add(R.mipmap.share_item_3);
                    nameList.add("QQ好友");
                } else if (platform.equals(TMSharePlatform.QZone)){
                    iconList.add(R.mipmap.share_item_4);
                    nameList.add("QQ空间");
                } else if (platform.equals(TMSharePlatform.Wechat)){
                    iconList.add(R.mipmap.share_item_1);
                    nameList.add("微信好友");
                } else if (platform.equals(TMSharePlatform.WechatMoments)){
                    iconList.add(R.mipmap.share_item_2);
                    nameList.add("朋友圈");
                } else if (platform.equals(TMSharePlatform.WeiBo)){
                    iconList.add(R.mipmap.share_item_7);
                    nameList.add("微博");
                } else if (platform.equals(TMSharePlatform.Copy)){
                    iconList.add(R.mipmap.share_item_5);
                    nameList.add("复制链接");
                }
            }


        } else {
            // Default grid example with all three ids set: no flag gives six tiles (two WeChat,
            // two QQ, Weibo, copy); qqOnly gives QQ好友, QQ空间 and copy; wechatOnly gives 微信好友, 朋友圈
            // and copy.
            if (!TextUtils.isEmpty(LoginConstant.WX_APP_ID) && !qqOnly) {
                //分享微信
                Log.i("shareConfig", "WX_APP_ID: " + LoginConstant.WX_APP_ID);
                iconList.add(R.mipmap.share_item_1);
                iconList.add(R.mipmap.share_item_2);
                nameList.add("微信好友");
                nameList.add("朋友圈");
            }
            if (!TextUtils.isEmpty(LoginConstant.QQ_APP_ID) && !wechatOnly) {
                //分享QQ
                Log.i("shareConfig", "QQ_APP_ID: " + LoginConstant.QQ_APP_ID);
                iconList.add(R.mipmap.share_item_3);
                iconList.add(R.mipmap.share_item_4);
                nameList.add("QQ好友");
                nameList.add("QQ空间");
            }
            if (!TextUtils.isEmpty(LoginConstant.WB_APP_ID) && !wechatOnly && !qqOnly) {
                //分享微博
                Log.i("shareConfig", "WB_APP_ID: " + LoginConstant.WB_APP_ID);
                iconList.add(R.mipmap.share_item_7);
                nameList.add("微博");
            }
            // The copy entry is always appended here, so the default grid is never empty, whereas
            // an explicit list shows copy only if it includes Copy.
            iconList.add(R.mipmap.share_item_5);
            nameList.add("复制链接");
        }

        // Both lists must keep the same length and order, because row i pairs iconList[i] with
        // nameList[i].
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < iconList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", iconList.get(i));
            map.put("text", nameList.get(i));
            data_list.add(map);
        }
        String[] from = {"image", "text"};
        // These view ids must exist in R.layout.item for SimpleAdapter to bind the image and the
        // label.
        int[] to = {R.id.image, R.id.text};
        SimpleAdapter sim_adapter = new SimpleAdapter(mContext, data_list, R.layout.item, from, to);
        gview = (GridView) findViewById(R.id.share_content_gridview);
        gview.setAdapter(sim_adapter);


        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is chosen by icon resource rather than by position, so any tile order
                // maps correctly, but each icon must stay unique to one target.
                Integer mId = iconList.get(position);
                if (mId == R.mipmap.share_item_1) {
                    goClick(LoginConstant.WX_SESSION_SHARE);
                } else if (mId == R.mipmap.share_item_2) {
                    goClick(LoginConstant.WX_TIME_SHARE);
                } else if (mId == R.mipmap.share_item_3) {
                    goClick(LoginConstant.QQ_SESSION_SHARE);
                } else if (mId == R.mipmap.share_item_4) {
                    goClick(LoginConstant.QQ_ZONE_SHARE);
                } else if (mId == R.mipmap.share_item_5) {
                    goClick(LoginConstant.COPY);
                } else if (mId == R.mipmap.share_item_6) {
                    goClick(LoginConstant.COMPLAIN);
                } else if (mId == R.mipmap.share_item_7) {
                    goClick(LoginConstant.WB_SHARE);
                }
            }
        });


    }

    /**
     * Only reports the view to AutoTrackerAgent; no share action starts here.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }

    /**
     * The listener is called before dismiss, so it runs while the dialog is still showing.
     */
    private void goClick(int s) {
        if (listener != null) {
            listener.onTypeSelect(s);
        }
        dismiss();
    }

    /**
     * The window is adjusted after super.show(), making it full width, content height and anchored
     * to the bottom.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public interface ShareTypeSelectListener {
        /***
         * 相应点击点击
         *
         * @param type 分享类型，见 LoginConstant
         */
        void onTypeSelect(int type);
    }
}
