/*
 * Sends like, unlike, favourite and unfavourite requests for a video, short video or audio item,
 * and like or unlike requests for a video comment. It keeps the caller's CheckBox, count TextView
 * and in-memory model in step with the server's answer. Each public method first checks the login
 * or config rules, then builds headers and a JSON body or call arguments. The call runs on the io
 * scheduler and its result is handled on the Android main thread. Success callbacks update
 * counters and like_id or star_id on the model and re-enable the checkbox. Failure callbacks set
 * the box back to the opposite of the requested state.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.AddPraiseResult;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.DeletePraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.PraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Each instance is bound to one item: the video methods read and write mParam, and the comment
 * method reads and writes mListBean.
 */
public class VideoPlayRequest {
    private Context mContext;
    /**
     * Set only by the comment constructor and used only by commentPrasise; it is null for
     * instances built from a VideoItem.
     */
    private VideoCommentResult.ListBean mListBean;
    /**
     * Set only by the VideoItem constructor; the praise and star callbacks write counts, like_id
     * and star_id back into this object, so the caller sees the new state.
     */
    private VideoItem mParam;

    /**
     * Use this constructor for videoPraiseRequest, starVideo and videoShortPraise, which all read
     * mParam.
     */
    public VideoPlayRequest(Context context, VideoItem param) {
        mContext = context;
        mParam = param;
    }

    /**
     * Use this constructor for commentPrasise; mParam stays null here.
     */
    public VideoPlayRequest(Context context, VideoCommentResult.ListBean bean) {
        mContext = context;
        mListBean = bean;
    }

    /**
     * 点赞视频
     */
    @SuppressLint("CheckResult")
    public void videoPraiseRequest(final boolean isPraise, final CheckBox praiseCb,final TextView praiseCountTv, final String modelName) {
        // A null config skips all network work and falls through to the revert branch at the end
        // of the method.
        AppConfig.Config appConfig = AppConfiger.getInstance().getConfig(mContext);
        if (appConfig != null) {
            // Stays 0 when likes are unrestricted, so the request body then carries member_id 0
            // instead of a logged-in member's id.
            int memberId = 0;
            //先判断点赞是否需要登陆,需要时拿到登陆id
            if (appConfig.isNORestrictThumbs) {
                //点赞不受限，取消点赞时直接修改UI
                if (!isPraise) {
                    // In unrestricted mode an unlike is never sent: isPraise is false, so the box
                    // is set back to checked and the liked background is restored, leaving the
                    // item shown as liked.
                    praiseCb.setChecked(!isPraise);
                    praiseCb.setEnabled(true);
                    changeLikeCheckBoxBg(isPraise ? false : true, praiseCb, modelName);
                    return;
                }
            } else {
                //需要登陆权限，那么就必须登陆
                TMUser info = CommonUtils.toLogin(mContext);
                // A null user ends the call before any request, and the box goes back to its state
                // before the tap.
                if (info == null) {  //先判断该文章用户是否登陆
                    praiseCb.setChecked(!isPraise);
                    praiseCb.setEnabled(true);
                    return;
                }
                memberId = info.getMember_id();
            }
            // Runs before the request is sent, so it fires whether or not the server later accepts
            // the like or unlike.
            VideoUtils.hookPraise(isPraise, mParam.getVideo_id(), modelName);
            HashMap<String, String> headers = new HashMap<>();
            // The token comes from shared preferences and is sent on both the add and the delete
            // call.
            headers.put("token", TMSharedPUtil.getTMToken(mContext));
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            if (isPraise) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("video_id", mParam.getVideo_id());
                map.put("member_id", memberId);
                // A map holding video 12 and member 34 serializes to a JSON object with video_id
                // 12 and member_id 34; key order follows the HashMap and is not fixed.
                String str = new Gson().toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
                // Subscribing on io and observing on the main thread lets the callbacks below
                // update the checkbox and TextView directly.
                Api.getInstance().service.addVideoPraise(headers, requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AddPraiseResult>() {
                            @Override
                            public void accept(AddPraiseResult baseRep) throws Exception {
                                // Only code 200 counts as success; the result carries its own
                                // code, separate from the HTTP status.
                                if (baseRep.getCode() == 200) {
                                    try {
                                        int praiseNum = 0;
                                        // Items with a matrix_id above 0 show a base count plus
                                        // the stored count. For example, default 100 and thumbs 5
                                        // display 106 and store 6. Other items use
                                        // thumbsUpNumFront alone, so 7 becomes 8.
                                        if (mParam.getMatrix_id() > 0) {
                                            praiseNum = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() + 1;
                                            mParam.setThumbs_up_num(mParam.getThumbs_up_num() + 1);
                                        } else {
                                            praiseNum = mParam.thumbsUpNumFront + 1;
                                            mParam.thumbsUpNumFront = praiseNum;
                                        }
                                        praiseCountTv.setText("" + praiseNum);
                                        praiseCountTv.setVisibility(View.VISIBLE);
                                        // The like_id string is parsed to an int and kept so a
                                        // later unlike can send it. A null data object or a
                                        // non-numeric id throws into the empty catch below,
                                        // leaving the count already updated and the background
                                        // unchanged.
                                        mParam.setLike_id(Integer.valueOf(baseRep.getData().getLike_id()));
                                        ToastUtil.showToast("点赞成功");
                                        changeLikeCheckBoxBg(true, praiseCb,modelName);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // A non-200 code only shows the failure toast; the checked
                                    // state is left as the caller set it.
                                    ToastUtil.showToast("操作失败");
                                }
                                praiseCb.setEnabled(true);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network or HTTP errors put the box back to unliked and restore
                                // the unliked icon.
                                throwable.printStackTrace();
                                praiseCb.setChecked(false);
                                praiseCb.setEnabled(true);
                                changeLikeCheckBoxBg(false, praiseCb,modelName);
                                ToastUtil.showToast("操作失败");
                            }
                        });
            } else {
                HashMap<String, Object> map = new HashMap<>();
                // The unlike body needs the like_id saved by a successful like, or already present
                // on the model.
                map.put("like_id", mParam.getLike_id());
                map.put("member_id", memberId);
                map.put("video_id",mParam.getVideo_id());
                String str = new Gson().toJson(map);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
                Api.getInstance().service.deleteVideoPraise(headers, requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<APIResult<List<String>>>() {
                            @Override
                            public void accept(APIResult<List<String>> apiResult) throws Exception {
                                if (apiResult.getCode() == 200) {
                                    int praiseNum = 0;
                                    if (mParam.getMatrix_id() > 0) {
                                        // Same two counting schemes as the like path in reverse.
                                        // For example, default 100 and thumbs 6 display 105 and
                                        // store 5.
                                        praiseNum = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() - 1;
                                        mParam.setThumbs_up_num(mParam.getThumbs_up_num() - 1);
                                    } else {
                                        praiseNum = mParam.thumbsUpNumFront - 1;
                                        mParam.thumbsUpNumFront = praiseNum;
                                    }
                                    // The clamp affects only the displayed text. With
                                    // thumbsUpNumFront at 0, the field is already set to -1 above
                                    // while the view shows 0.
                                    praiseNum = Math.max(0, praiseNum);
                                    praiseCountTv.setText("" + praiseNum);
                                    // Resetting like_id to 0 marks the item as not liked for later
                                    // requests.
                                    mParam.setLike_id(0);
                                    praiseCb.setEnabled(true);
                                    changeLikeCheckBoxBg(false, praiseCb,modelName);
                                    ToastUtil.showToast("取消点赞成功");
                                } else {
                                    // A rejected unlike restores the liked state and icon, since
                                    // the server still has the like.
                                    praiseCb.setChecked(true);
                                    praiseCb.setEnabled(true);
                                    changeLikeCheckBoxBg(true, praiseCb,modelName);
                                    ToastUtil.showToast("操作失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a transport error the liked state is restored without a
                                // toast.
                                throwable.printStackTrace();
                                praiseCb.setChecked(true);
                                praiseCb.setEnabled(true);
                                changeLikeCheckBoxBg(true, praiseCb,modelName);
                            }
                        });
            }
        } else {
            //没有appConfig
            praiseCb.setChecked(!isPraise);
            praiseCb.setEnabled(true);
            changeLikeCheckBoxBg(isPraise ? false : true, praiseCb,modelName);
        }
    }


    /**
     * 评论点赞
     *
     * @param isPraise
     * @param praiseCb
     * @param praiseCountTv
     */
    @SuppressLint("CheckResult")
    public void commentPrasise(final boolean isPraise, CheckBox praiseCb, final TextView praiseCountTv) {
        // Comment likes always need a logged-in member; there is no unrestricted mode here.
        TMUser info = CommonUtils.toLogin(this.mContext);
        if (info == null) {
            praiseCb.setChecked(!isPraise);
            praiseCb.setEnabled(true);
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", TMSharedPUtil.getTMToken(this.mContext));
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        if (isPraise) {
            HashMap<String, Object> map = new HashMap<>();
            // The body is keyed by comment_id from mListBean, so this method needs the instance
            // built from a ListBean.
            map.put("comment_id", this.mListBean.getComment_id());
            map.put("member_id", info.getMember_id());
            String str = new Gson().toJson(map);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
            Api.getInstance().service.addCommentPraise(headers, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AddPraiseResult>() {
                public void accept(AddPraiseResult addPraiseResult) throws Exception {
                    // A non-200 add puts the box back to unchecked and stops; the count and
                    // like_id stay untouched.
                    if (addPraiseResult.getCode() != 200) {
                        praiseCb.setChecked(false);
                        praiseCb.setEnabled(true);
                        ToastUtil.showToast("操作失败");
                        return;
                    }
                    try {
                        // The count comes only from the comment's like_count: 3 becomes 4, and the
                        // same value is written back to the bean.
                        int praiseNum = VideoPlayRequest.this.mListBean.getLike_count() + 1;
                        praiseCountTv.setText("" + praiseNum);
                        VideoPlayRequest.this.mListBean.setLike_count(praiseNum);
                        // Any exception from parsing or a null data object is printed, and the
                        // method still re-enables the box below.
                        VideoPlayRequest.this.mListBean.setLike_id(Integer.valueOf(addPraiseResult.getData().getLike_id()));
                        ToastUtil.showToast("点赞成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    praiseCb.setEnabled(true);
                }
            }, new Consumer<Throwable>() {
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    praiseCb.setChecked(false);
                    praiseCb.setEnabled(true);
                    ToastUtil.showToast("操作失败");
                }
            });
            return;
        }
        // The unlike body sends comment_id and member_id only; the stored like_id is not included.
        HashMap<String, Object> map = new HashMap<>();
        map.put("comment_id", this.mListBean.getComment_id());
        map.put("member_id", info.getMember_id());
        String str = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
        Api.getInstance().service.deleteCommentPraise(headers, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<APIResult<List<String>>>() {
            public void accept(APIResult<List<String>> listAPIResult) throws Exception {
                if (listAPIResult.getCode() != 200) {
                    praiseCb.setChecked(true);
                    praiseCb.setEnabled(true);
                    ToastUtil.showToast("操作失败");
                    return;
                }
                // This path has no clamp to zero, so a like_count of 0 displays and stores -1.
                int praiseNum = VideoPlayRequest.this.mListBean.getLike_count() - 1;
                praiseCountTv.setText("" + praiseNum);
                VideoPlayRequest.this.mListBean.setLike_id(0);
                VideoPlayRequest.this.mListBean.setLike_count(praiseNum);
                praiseCb.setEnabled(true);
                ToastUtil.showToast("取消点赞成功");
            }
        }, new Consumer<Throwable>() {
            // On a transport error the box returns to checked and no toast is shown.
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                praiseCb.setChecked(true);
                praiseCb.setEnabled(true);
            }
        });
    }

    /**
     * 收藏
     * @param isStar
     * @param starCb
     * @param bean
     * @param modelName
     */
    @SuppressLint("CheckResult")
    public void starVideo(boolean isStar, final CheckBox starCb, final VideoItem bean, final String modelName) {
        // The direction comes from bean's star_id: 0 means add a favourite, any other value means
        // remove it.
        final boolean starFlag;
        if (bean.getStar_id() == 0) {
            //true 将要收藏
            starFlag = true;
        } else {
            //false 将要取消收藏
            starFlag = false;
        }
        TMUser info = CommonUtils.toLogin(mContext);
        if (info == null) {  //先判断该文章用户是否登陆
            // Not logged in: the box and its icon go back to the state shown before the tap.
            starCb.setChecked(!starFlag);
            starCb.setEnabled(true);
            changeCheckBoxBg(starFlag ? false : true, starCb, modelName);
            return;
        }
        // Runs before the request, so it fires regardless of the server's answer.
        VideoUtils.hookStar(starFlag, bean.getVideo_id(), modelName);
        // A screen class name is sent with the favourite; items whose modelName is "音频" send the
        // audio details screen instead.
        String srcPath = "com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity";
        if (modelName.equals("音频")) {
            srcPath = "com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity";
        }
        if (starFlag) {
            Star star = new Star();
            star.videoId = bean.getVideo_id();
            // The call uses mParam's video id and sends a Star payload serialized by JsonUtils,
            // whose videoId comes from bean.
            Api.getInstance().service.addStar(mParam.getVideo_id(), info.getMember_id(), true, srcPath, JsonUtils.toJson(star))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PraiseResult>() {
                @Override
                public void accept(PraiseResult praiseResult) {
                    // The returned starId is parsed and stored so the next call removes the
                    // favourite. In RxJava 2, a parse error thrown here is passed to the error
                    // consumer below, which reverts the box.
                    mParam.setStar_id(Integer.valueOf(praiseResult.data.starId));
                    starCb.setEnabled(true);
                    changeCheckBoxBg(true, starCb, modelName);
                    ToastUtil.showToast("收藏成功");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    throwable.printStackTrace();
                    starCb.setChecked(false);
                    changeCheckBoxBg(false, starCb, modelName);
                    starCb.setEnabled(true);
                    ToastUtil.showToast("操作失败");
                }
            });
        } else {
            // Removal is keyed by video id and member id, with no star id sent.
            int id = mParam.getVideo_id();
            Api.getInstance().service.deleteStar(id, info.getMember_id())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeletePraiseResult>() {
                @Override
                public void accept(DeletePraiseResult praiseResult) {
                    // Clearing star_id makes the next call on this item add the favourite again.
                    mParam.setStar_id(0);
                    starCb.setEnabled(true);
                    changeCheckBoxBg(false, starCb, modelName);
                    ToastUtil.showToast("取消收藏成功");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    throwable.printStackTrace();
                    // A failed removal puts the box back to checked and the favourite icon back to
                    // its selected look.
                    starCb.setChecked(true);
                    changeCheckBoxBg(true, starCb, modelName);
                    starCb.setEnabled(true);
                    ToastUtil.showToast("操作失败");
                }
            });
        }
    }
    /**
     * 改变视频点赞checkbox背景
     * @param isChecked
     * @param checkBox
     */
    private void changeLikeCheckBoxBg(boolean isChecked, CheckBox checkBox, String modeName) {
        // A checked box gets the selected icon for the mode ("音频", "短视频" or any other), tinted
        // with the theme color using SRC_ATOP. If the color string fails to parse, the exception
        // is caught and the background stays as it was.
        if (isChecked) {
            try {
                String tmThemeColor = TMSharedPUtil.getTMThemeColor(checkBox.getContext().getApplicationContext());
                int color = Color.parseColor(tmThemeColor);
                Drawable drawable = null;
                if ("音频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_paraise);
                }else if ("短视频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                }else{
                    drawable = checkBox.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
                }
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                checkBox.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // An unchecked box gets the mode's default icon without a tint.
                Drawable drawable = null;
                if ("音频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_paraise_default);
                }else if ("短视频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.video_dy_like_default);
                }else{
                    drawable = checkBox.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
                }
                checkBox.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 改变视频收藏checkbox背景
     * @param isChecked
     * @param checkBox
     */
    private void changeCheckBoxBg(boolean isChecked, CheckBox checkBox,String modeName) {
        // Favourite icons have only two variants: one for "音频" and one for all other modes. The
        // checked icon is tinted with the theme color.
        if (isChecked) {
            try {
                String tmThemeColor = TMSharedPUtil.getTMThemeColor(checkBox.getContext().getApplicationContext());
                int color = Color.parseColor(tmThemeColor);
                Drawable drawable = null;
                if ("音频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_like);
                }else{
                    drawable = checkBox.getResources().getDrawable(R.mipmap.ic_live_play_title_collect_pressed);
                }
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                checkBox.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The unchecked favourite icon is always tinted white, unlike the untinted default
                // like icon.
                int color = Color.parseColor("#ffffff");
                Drawable drawable = null;
                if ("音频".equals(modeName)){
                    drawable = checkBox.getResources().getDrawable(R.mipmap.live_xm_audio_like_default);
                }else{
                    drawable = checkBox.getResources().getDrawable(R.mipmap.ic_live_play_title_collect);
                }
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                checkBox.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 短视频点赞
     *
     */
    public void videoShortPraise(boolean isPraise, CheckBox praiseCb, TextView praiseCountTv, String modeName){
        // Short-video likes always need login; a null user restores the box and its icon and sends
        // nothing.
        TMUser info = CommonUtils.toLogin(mContext);
        if (info == null) {  //先判断该文章用户是否登陆
            praiseCb.setChecked(!isPraise);
            praiseCb.setEnabled(true);
            changeLikeCheckBoxBg(isPraise ? false : true, praiseCb,modeName);
            return;
        }
        int memberId = info.getMember_id();
        // Runs before the request, whether or not the toggle later succeeds.
        VideoUtils.hookPraise(isPraise, mParam.getVideo_id(), modeName);
        // One endpoint serves both like and unlike. On success, the local direction is chosen from
        // mParam's like_id, not from isPraise.
        Api.getInstance().service.likeVideo(mParam.getVideo_id(),memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    if (baseResult.code == 200) {
                        // Here like_id works only as a flag: 0 means not liked, and 1 is stored
                        // after a like.
                        if (mParam.getLike_id() == 0) {
                            // 点赞
                            mParam.setLike_id(1);
                            // The displayed count is the base plus the stored count plus one. For
                            // example, default 10 and thumbs 2 show 13 and store 3.
                            int praiseNum = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() + 1;
                            praiseCountTv.setText("" + praiseNum);
                            mParam.setThumbs_up_num(mParam.getThumbs_up_num() + 1);
                            ToastUtil.showToast("点赞成功");
                            changeLikeCheckBoxBg(true,praiseCb,modeName);
                        } else {
                            mParam.setLike_id(0);
                            // The unlike count is not clamped, so default 0 and thumbs 0 would
                            // show and store -1.
                            int praiseNum = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num() - 1;
                            praiseCountTv.setText("" + praiseNum);
                            mParam.setThumbs_up_num(mParam.getThumbs_up_num() - 1);
                            ToastUtil.showToast("取消点赞成功");
                            changeLikeCheckBoxBg(false,praiseCb,modeName);
                        }
                    }
                    // A non-200 code only re-enables the box; its checked state and the model are
                    // left unchanged.
                    praiseCb.setEnabled(true);
                }, throwable -> {
                    throwable.printStackTrace();
                    praiseCb.setEnabled(true);
                    // On error the box is set back to the opposite of the requested state, using
                    // isPraise to decide.
                    if (isPraise) {
                        //失败还原
                        praiseCb.setChecked(false);
                        changeLikeCheckBoxBg(false,praiseCb,modeName);
                    } else {
                        //失败还原
                        praiseCb.setChecked(true);
                        changeLikeCheckBoxBg(true, praiseCb,modeName);
                    }
                });
    }
}
