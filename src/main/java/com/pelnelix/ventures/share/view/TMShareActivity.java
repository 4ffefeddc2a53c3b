/*
 * Builds ShareSDK share parameters from a share object passed in the launching intent's extras,
 * then shares them to the platform whose row the user taps. onCreate fills the shareParams field
 * and onClick reads it, so onCreate must run first. If the intent has no extras, shareParams stays
 * null. A single listener handles the share outcome: on completion, error or cancel it closes the
 * screen and shows a toast.
 */
package com.pelnelix.ventures.share.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.share.R;
import com.pelnelix.ventures.share.bean.TMBaseShare;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

import java.util.HashMap;

public class TMShareActivity extends TMActivity {

    private Platform.ShareParams shareParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Parameters are built only when extras exist. A text share fills only the text. A
            // link share fills title, URL, text and image URL. Any other object, or a missing
            // "tm_share_bean" entry, leaves the parameters empty.
            shareParams = new Platform.ShareParams();
            // 获取分享实体对象
            TMBaseShare tmBaseShare = bundle.getParcelable("tm_share_bean");
            // 根据对象构建分享参数
            if (tmBaseShare instanceof TMTextShare) {
                // 文本分享类
                shareParams.setText(((TMTextShare) tmBaseShare).getContent());
            } else if (tmBaseShare instanceof TMLinkShare) {
                // 链接分享类
                shareParams.setTitle(((TMLinkShare) tmBaseShare).getTitle());
                shareParams.setUrl(((TMLinkShare) tmBaseShare).getUrl());
                // The text field is also set to the link URL, so platforms that show only the text
                // still carry the link.
                shareParams.setText(((TMLinkShare) tmBaseShare).getUrl());
                shareParams.setImageUrl(((TMLinkShare) tmBaseShare).getThumb());
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before the base activity handles it.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        // Stays null for the cancel row and for any unmatched view id, so the share step below is
        // skipped for those clicks.
        Platform platform = null;
        if (v.getId() == R.id.weiBo_ll) {
            // 分享到新浪微博
            platform = ShareSDK.getPlatform("weibo");
        } else if (v.getId() == R.id.weChat_ll) {
            // 分享到微信好友
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (v.getId() == R.id.weChat_friend_ll) {
            // 分享到微信好友
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (v.getId() == R.id.weChat_ll) {
            // 分享到微信朋友圈
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else if (v.getId() == R.id.weChat_fav_ll) {
            // 分享到微信收藏
            platform = ShareSDK.getPlatform(WechatFavorite.NAME);
        } else if (v.getId() == R.id.qq_ll) {
            // 分享到QQ
            platform = ShareSDK.getPlatform(QQ.NAME);
        } else if (v.getId() == R.id.sms_ll) {
            // 分享到短信
            platform = ShareSDK.getPlatform(ShortMessage.NAME);
        } else if (v.getId() == R.id.email_ll) {
            // 分享到邮箱
            platform = ShareSDK.getPlatform(Email.NAME);
        } else if (v.getId() == R.id.cancel_share_tv) {
            // 取消分享
            finish();
        }
        if (platform != null) {
            // The listener is attached before share is called, so the outcome callbacks for this
            // request reach this activity.
            platform.setPlatformActionListener(platformActionListener);
            platform.share(shareParams);
        }
    }

    /**
     * Each callback finishes the activity first and then shows a long toast that uses the activity
     * as its context.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            finish();
            Toast.makeText(TMShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            finish();
            // The toast text is the failure label followed directly by the throwable's message.
            Toast.makeText(TMShareActivity.this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            finish();
            Toast.makeText(TMShareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

}
