/*
 * Singleton helper that shows a share-target dialog and sends the chosen action to ShareActivity,
 * the clipboard or a WeChat mini-program launch in LoginActivity. Each share method builds a
 * ShareDialog. The dialog's selection callback gets an int code and switches on it. Codes 11 to 15
 * register a LoginUtil.LoginListener on ShareActivity and start that activity through goShare.
 * Code 21 copies text and reports success directly. The listener and the last selection code are
 * kept in instance fields so other code can read them back through the getters, and every Android
 * call uses whichever Context was last passed to getInstance.
 */
package com.pelnelix.ventures.share.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelnelix.ventures.share.bean.TMBaseShare;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMSharePlatform;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.event.WeixinShareEvent;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.pelnelix.ventures.share.login.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TMShareUtil {

    /**
     * Created lazily on the first getInstance call and then reused for every later call.
     */
    static TMShareUtil instance;
    /**
     * Static and overwritten on every getInstance call, so dialogs, toasts, clipboard access and
     * activity starts all use the most recently supplied Context, not the one from the first call.
     */
    private static Context mContext;
    private static OnekeyShare onekeyShare;
    /**
     * Listener from the most recent share or goWXApp call. Text and picture shares set it when the
     * user picks a target. shareLink sets it as soon as it is called. shareQQOnlyLink never
     * touches it.
     */
    private PlatformActionListener mPlatformActionListener;
    /**
     * Selection code of the most recent dialog choice, for example 12 or 21. shareQQOnlyLink and
     * goWXApp leave it unchanged.
     */
    private int mIntentType;
    /**
     * Every call replaces the shared Context, even when the instance already exists, so callers
     * must pass a Context that is still valid for the dialog and activity starts that follow.
     */
    public static TMShareUtil getInstance(Context context) {
        mContext = context;
        if (null == instance) {
            instance = new TMShareUtil();
            onekeyShare = new OnekeyShare();
        }
        return instance;
    }

    public void shareText(TMTextShare tmTextShare) {
        // Delegates with no listener. Results are then only reflected in the stored fields.
        shareText(tmTextShare, null);
    }

    public void shareText(TMTextShare tmTextShare, final PlatformActionListener platformActionListener) {
        // Delegates with an empty platform list, which is handed unchanged to the ShareDialog
        // constructor.
        shareText(tmTextShare,platformActionListener,new ArrayList<TMSharePlatform>());
    }

    /**
     * Shows the dialog and returns immediately. All work happens later, in onTypeSelect, once the
     * user picks a code. Codes other than 11 to 15 and 21 are ignored.
     */
    public void shareText(final TMTextShare tmTextShare, final PlatformActionListener platformActionListener, List<TMSharePlatform> tmSharePlatforms) {
        final ShareDialog shareDialog = new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                // Both fields are stored before the switch, so they are updated even for codes
                // that the default branch ignores.
                mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                switch (selectType) {
                    // social platforms, handled by ShareActivity
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // The listener is registered before goShare starts ShareActivity. Its
                        // callbacks ignore platformType and hashMap and rebuild the platform from
                        // the captured selectType.
                        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                                if (platformActionListener != null) {
                                    // Example: with selectType 12, getPlatform returns a new
                                    // WechatMoments, and the caller receives
                                    // onComplete(WechatMoments, 12, null).
                                    platformActionListener.onComplete(getPlatform(selectType),selectType,null);
                                }
                            }

                            @Override
                            public void onError(int platformType, String throwable) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType),selectType,null);
                                }
                            }

                            @Override
                            public void onCancel(int platformType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType),selectType);
                                }
                            }
                        });
                        // Text and picture shares also post a WeixinShareEvent on the default
                        // EventBus, carrying the listener and the selection code, before the
                        // activity is started. Link shares do not post it.
                        WeixinShareEvent weixinShareEvent = new WeixinShareEvent();
                        weixinShareEvent.setPlatformActionListener(platformActionListener);
                        weixinShareEvent.setmSelectType(selectType);
                        EventBus.getDefault().post(weixinShareEvent);
                        // Share type 2 marks text content for ShareActivity. Link shares pass 1
                        // and pictures pass 3.
                        goShare(selectType, 2, tmTextShare);
                        break;
                    // copy to clipboard
                    case 21:
                        ClipboardManager myClipboard;
                        // Code 21 never goes through ShareActivity. It writes to the system
                        // clipboard and reports success at once.
                        myClipboard = (ClipboardManager)mContext. getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip;
                        // Only the content of the text share is copied, as a plain-text clip
                        // labelled "text".
                        String text = tmTextShare.getContent();
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        if (null != platformActionListener) {
                            // No real platform is involved here, so a fresh ShortMessage is passed
                            // as the platform, with 21 as the action code.
                            platformActionListener.onComplete(new ShortMessage(),selectType,null);
                        }
                        break;
                    default:
                        break;
                }
            }
        },tmSharePlatforms);
        // Showing the dialog is the only synchronous effect of this method.
        shareDialog.show();
    }

    public void shareImagePath(TMPictureShare tmPictureShare) {
        // Delegates with no listener, then with an empty platform list.
        shareImagePath(tmPictureShare, null);
    }

    /**
     * 分享图片
     *
     * @param tmPictureShare
     * @param platformActionListener
     */
    public void shareImagePath(TMPictureShare tmPictureShare, PlatformActionListener platformActionListener) {
        shareImagePath(tmPictureShare,platformActionListener,new ArrayList<TMSharePlatform>());
    }

    /**
     * 分享图片
     *
     * @param tmPictureShare
     * @param platformActionListener
     */
    public void shareImagePath(final TMPictureShare tmPictureShare, final PlatformActionListener platformActionListener, List<TMSharePlatform> tmSharePlatforms) {
        final ShareDialog shareDialog = new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // The same listener wrapping as for text. Callbacks report
                        // getPlatform(selectType) and the selection code, never the platformType
                        // that ShareActivity passes in.
                        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onError(int platformType, String throwable) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onCancel(int platformType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType),selectType);
                                }
                            }
                        });
                        WeixinShareEvent weixinShareEvent = new WeixinShareEvent();
                        weixinShareEvent.setPlatformActionListener(platformActionListener);
                        weixinShareEvent.setmSelectType(selectType);
                        EventBus.getDefault().post(weixinShareEvent);
                        // Share type 3 marks a picture share. The TMPictureShare object travels as
                        // the share_param extra.
                        goShare(selectType, 3, tmPictureShare);
                        break;
                    default:
                        break;
                }
            }
        },tmSharePlatforms);
        shareDialog.show();
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     */
    public void shareLink(TMLinkShare tmLinkShare) {
        // The overloads below all funnel into the four-argument shareLink. Missing lists become
        // new empty ArrayLists and a missing listener becomes null.
        shareLink(tmLinkShare, new ArrayList<String>());
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     * @param platformActionListener
     */
    public void shareLink(final TMLinkShare tmLinkShare, PlatformActionListener platformActionListener) {
        // Passes a null hidden list, unlike the one-argument overload, which passes an empty list.
        shareLink(tmLinkShare, null,platformActionListener);
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     */
    public void shareLink(final TMLinkShare tmLinkShare, List<String> hiddenList) {
        // Delegates with a null listener.
        shareLink(tmLinkShare, hiddenList,null);
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     * @param platformActionListener
     */
    public void shareLink(final TMLinkShare tmLinkShare, List<String> hiddenList, final PlatformActionListener platformActionListener) {
        // Supplies an empty platform list for the dialog.
        shareLink(tmLinkShare, hiddenList, platformActionListener,new ArrayList<TMSharePlatform>());
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     * @param platformActionListener
     */
    public void shareLink(final TMLinkShare tmLinkShare, PlatformActionListener platformActionListener, List<TMSharePlatform> tmSharePlatforms) {
        // Supplies an empty hidden list.
        shareLink(tmLinkShare, new ArrayList<String>(),platformActionListener,tmSharePlatforms);
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     */
    public void shareLink(final TMLinkShare tmLinkShare, List<String> hiddenList, final PlatformActionListener platformActionListener, List<TMSharePlatform> tmSharePlatforms) {
        // Unlike text and picture shares, the listener is stored as soon as this method runs,
        // before the user picks anything. Cancelling the dialog still leaves it in place.
        // mIntentType is only set once a code is chosen.
        mPlatformActionListener = platformActionListener;
        final ShareDialog shareDialog = new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                mIntentType = selectType;
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType),selectType,null);
                                }
                            }

                            @Override
                            public void onError(int platformType, String throwable) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType),selectType,null);
                                }
                            }

                            @Override
                            public void onCancel(int platformType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType),selectType);
                                }
                            }
                        });

                        // Link shares post no WeixinShareEvent. They only register the
                        // ShareActivity listener and start the activity with share type 1.
                        goShare(selectType, 1, tmLinkShare);
                        break;
                    case 21:
                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager)mContext. getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip;
                        // For links, the URL is what reaches the clipboard, not any title or
                        // description.
                        String text = tmLinkShare.getUrl();
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        if (null != platformActionListener) {
                            platformActionListener.onComplete(new ShortMessage(),selectType,null);
                        }
                        break;
                    default:
                        break;
                }
            }
        },tmSharePlatforms);
        shareDialog.show();
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     */
    public void shareWechatOnlyLink(final TMLinkShare tmLinkShare, List<String> hiddenList, final PlatformActionListener platformActionListener) {
        final ShareDialog shareDialog = new ShareDialog(mContext, new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                mPlatformActionListener = platformActionListener;
                mIntentType = selectType;
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onError(int platformType, String throwable) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onCancel(int platformType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType),selectType);
                                }
                            }
                        });
                        // Identical dispatch to shareLink: share type 1, with the link object as
                        // the share_param extra.
                        goShare(selectType, 1, tmLinkShare);
                        break;
                    case 21:
                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager)mContext. getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip;
                        String text = tmLinkShare.getUrl();
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        if (null != platformActionListener) {
                            platformActionListener.onComplete(new ShortMessage(),selectType,null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, true);
        shareDialog.show();
    }

    /**
     * 分享链接
     *
     * @param tmLinkShare
     */
    public void shareQQOnlyLink(final TMLinkShare tmLinkShare, final PlatformActionListener platformActionListener) {
        // Uses yet another ShareDialog constructor, with the flag before the listener. This
        // variant does not update mPlatformActionListener or mIntentType, so the getters keep
        // values from an earlier share.
        final ShareDialog shareDialog = new ShareDialog(mContext, true,new ShareDialog.ShareTypeSelectListener() {
            @Override
            public void onTypeSelect(final int selectType) {
                switch (selectType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
                            @Override
                            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                                if (platformActionListener != null) {
                                    platformActionListener.onComplete(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onError(int platformType, String throwable) {
                                if (platformActionListener != null) {
                                    platformActionListener.onError(getPlatform(selectType),selectType,null);
                                }
                            }
                            @Override
                            public void onCancel(int platformType) {
                                if (platformActionListener != null) {
                                    platformActionListener.onCancel(getPlatform(selectType),selectType);
                                }
                            }
                        });
                        // Codes 11 to 14 share through ShareActivity. Code 15 and unknown codes do
                        // nothing.
                        goShare(selectType, 1, tmLinkShare);
                        break;
                    case 21:
                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager)mContext. getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip;
                        String text = tmLinkShare.getUrl();
                        myClip = ClipData.newPlainText("text", text);
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                        if (null != platformActionListener) {
                            platformActionListener.onComplete(new ShortMessage(),selectType,null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        shareDialog.show();
    }
    
    /**
     * Registers a listener on ShareActivity, then starts LoginActivity rather than ShareActivity.
     * The results still arrive through that registered listener.
     */
    public void goWXApp(String username,String path,final int type,final PlatformActionListener platformActionListener){
        mPlatformActionListener = platformActionListener;
        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
            @Override
            public void onComplete(int platformType, HashMap<String, Object> hashMap) {
                if (platformActionListener != null) {
                    // Every outcome is reported with a new Wechat platform and action code 0,
                    // whatever platformType is received.
                    platformActionListener.onComplete(new Wechat(),0,null);
                }
            }
            @Override
            public void onError(int platformType, String throwable) {
                if (platformActionListener != null) {
                    platformActionListener.onError(new Wechat(),0,null);
                }
            }
            @Override
            public void onCancel(int platformType) {
                if (platformActionListener != null) {
                    platformActionListener.onCancel(new Wechat(),0);
                }
            }
        });

        // type 23 opens the WeChat mini program in LoginActivity
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The username and path extras are passed through as given. A null value is placed in the
        // Intent unchanged.
        intent.putExtra("type", LoginConstant.WX_APP);
        intent.putExtra("username",username);
        intent.putExtra("path",path);
        // The caller's type is sent as the app_type extra. The type extra is fixed to the
        // mini-program constant.
        intent.putExtra("app_type",type);
        mContext.startActivity(intent);
    }

    /**
     * Maps dialog selection codes to ShareSDK platforms: 11 is Wechat, 12 WechatMoments, 13 QQ,
     * 14 QZone and 15 SinaWeibo. Any other code yields QQ. A new Platform object is built on each
     * call.
     */
    private Platform getPlatform(int shareType) {
        Platform platform;
        switch (shareType) {
            case 11:
                platform = new Wechat();
                break;
            case 12:
                platform = new WechatMoments();
                break;
            case 13:
                platform = new QQ();
                break;
            case 14:
                platform = new QZone();
                break;
            case 15:
                platform = new SinaWeibo();
                break;
            // This fallback is not reached from the dialog callbacks, because they only call
            // getPlatform for codes 11 to 15.
            default:
                platform = new QQ();
                break;
        }
        return platform;
    }

    /**
     * Starts ShareActivity with three extras. "type" is the dialog code (11 to 15) and
     * "share_type" is the content kind (1 link, 2 text, 3 picture).
     */
    private void goShare(int selectType, int shareType, TMBaseShare shareBean) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("type", selectType);
        intent.putExtra("share_type", shareType);
        // The share bean travels inside the Intent, so TMBaseShare must be Parcelable or
        // Serializable for this putExtra overload to apply.
        intent.putExtra("share_param", shareBean);
        mContext.startActivity(intent);
    }

    /**
     * Delegates with an empty hidden list and the given listener. The customize callback is not
     * passed on.
     */
    public void shareLink(TMLinkShare mShareBean, PlatformActionListener platformActionListener, ShareContentCustomizeCallback shareContentCustomizeCallback) {
        shareLink(mShareBean,new ArrayList<String>(),platformActionListener);
    }
    /**
     * Returns the calling application's launcher icon as a Bitmap. It is static and synchronized,
     * so it does not depend on the singleton or on mContext.
     */
    public static synchronized Bitmap getBitmap(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Both the package manager and the application info come from the Context argument.
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        // A BitmapDrawable icon is returned directly. Any other drawable type is drawn onto a new
        // Bitmap.
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            Bitmap bm = bd.getBitmap();
            return bm;
        }
        // Drawable.getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has no
        // intrinsic size, so Math.max keeps each side at least 1. For example, sizes of -1 and 96
        // give a 1 by 96 bitmap.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
                Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The bounds must be set before drawing, because a drawable paints only inside its bounds,
        // which default to an empty rectangle.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bm;
    }

    /**
     * Returns the listener stored by the most recent share call, which may be null.
     */
    public PlatformActionListener getPlatformActionListener() {
        return mPlatformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
    }

    /**
     * Returns the most recent dialog selection code, or 0 if none has been stored yet.
     */
    public int getmIntentType() {
        return mIntentType;
    }

    /**
     * Overwrites the stored selection code. A later dialog choice replaces it again.
     */
    public void setmIntentType(int mIntentType) {
        this.mIntentType = mIntentType;
    }
}
