/*
 * Shows one photo set or theme as swipeable image pages, with a caption, comment count, collect
 * and share buttons, and a comment box with an emoticon panel. onCreate takes the id and type from
 * the intent, or from a JSON Star in string extras. loadMatrixId then always continues into
 * getPicsData, which fills mDetails and, on the first load, builds the pager. The share, comment,
 * collect and caption code all read mDetails, and the click handlers do nothing until it is set.
 * Every network subscription goes into one Disposables container that onDestroy clears. A type of
 * 1 selects the photo-set endpoints, and any other value selects the theme endpoints.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.PhotosPagerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.FootprintUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetails;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetailsRes;
import com.pelnelix.ventures.tm_qing_news.pojo.PhotoItem;
import com.pelnelix.ventures.tm_qing_news.pojo.PhotoItemWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Clicks on the registered views arrive in the overridden onClick, which dispatches on view id
 * after the base handler runs.
 */
public class TMNewsPhotosActivity extends TMActivity {

    /**
     * Intent extra keys. A missing id reads as -1, which makes onCreate look for a JSON Star in
     * the string extras instead.
     */
    public static final String INFORMATION_ID = "information_id";
    public static final String INFORMATION_TYPE = "information_type";

    private ViewPager mViewPager;
    private PhotosPagerAdapter adapter;
    private TextView tvIntro;
    private TextView tvOriginal;
    private ImageView imvCollect, imvEoji;
    private LinearLayout emojiContent;

    private EditText etInput;

    private TextView tvPinglunNum;

    private ViewGroup bottomContainer;
    private TextView tvTitle;

    private Kb mKb;

    private ImageView ivShare;

    private XEmoticon xEmoticon;

    /**
     * Comes from the intent or the parsed Star, and is used for the counter calls and the details
     * request.
     */
    private int informationId;
    /**
     * Defaults to 1 when the extra is absent. A value of 1 picks the photo-set requests, and
     * anything else picks the theme requests.
     */
    private int mType;

    /**
     * Null until the first successful getPicsData, and replaced on every later refresh. Handlers
     * that read it check for null first, while showInfo runs only after it has been assigned.
     */
    private InformationDetails mDetails;

    /**
     * Holds all live subscriptions so onDestroy can dispose of them together.
     */
    private Disposables disposables = new Disposables();

    /**
     * Mirrors the visibility of linear_title. Both the onClick toggle and changeTitleState flip
     * it, so they must stay in step.
     */
    private boolean isShowTitle = true;
    private LinearLayout linear_title;
    private String mUUID;
    /**
     * Stays 0 until loadMatrixId answers with data, and it is sent only with the photo-set details
     * request.
     */
    private int matrixId = 0;
    /**
     * Starts at 0, the page the pager shows first, so the first swipe away resets page 0.
     */
    private int mPreviousPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_photos);
        // The status bar is made translucent, so the title container is padded by the status bar
        // height to keep its content below the bar.
        TMStatusBarUtil.translucentStatusBar(this, true);
        int statusBarHeight = (int) CommonUtils.getStatusBarHeight(this);
        findViewById(R.id.title_container).setPadding(0, statusBarHeight, 0, 0);
        mViewPager = findViewById(R.id.view_pager);
        tvIntro = findViewById(R.id.intro);
        tvOriginal = findViewById(R.id.original);
        imvCollect = findViewById(R.id.collect);
        imvEoji = findViewById(R.id.emoji);
        emojiContent = findViewById(R.id.fl_emoji);
        etInput = findViewById(R.id.et_input);
        tvPinglunNum = findViewById(R.id.pinglun_num);
        bottomContainer = findViewById(R.id.bottomContainer);
        tvTitle = findViewById(R.id.tvTitle);
        linear_title = findViewById(R.id.linear_title);
        ivShare = findViewById(R.id.share);

        ImageView back = findViewById(R.id.back);
        back.setColorFilter(Color.WHITE);
        imvCollect.setOnClickListener(this);
        imvEoji.setOnClickListener(this);
        back.setOnClickListener(this);
        findViewById(R.id.rl_pinlun).setOnClickListener(this);
        ivShare.setOnClickListener(this);
        // Only the release of Enter sends a comment, so one press sends once. Only that event is
        // consumed, and every other key returns false.
        etInput.setOnKeyListener((view, keycode, keyEvent) -> {
            boolean isEnter = false;
            if (keycode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                sendComment();
                isEnter = true;
            }
            return isEnter;
        });
        informationId = getIntent().getIntExtra(INFORMATION_ID, -1);
        mType = getIntent().getIntExtra(INFORMATION_TYPE, 1);
        // A missing id means the screen was opened with a serialized Star. "paramStr" is tried
        // first and "multi_window_arguments" is the fallback.
        if (informationId == -1) {
            String starInfo = getIntent().getStringExtra("paramStr");
            if (TextUtils.isEmpty(starInfo)) {
                starInfo = getIntent().getStringExtra("multi_window_arguments");
            }
            Star star = JsonUtils.fromJson(starInfo, Star.class);
            // A Star that is null, or that has a zero informationId or picType, is rejected with a
            // toast and the activity finishes. The return stops any loading from starting.
            if (star == null || star.informationId == 0 || star.picType == 0) {
                ToastUtils.showToast(this, "参数错误");
                finish();
                return;
            }
            informationId = star.informationId;
            mType = star.picType;
        }
        // loadMatrixId fetches asynchronously and then chains into getPicsData(true). incNum
        // counts one view in "scan_num", and initEmoji builds the emoticon panel synchronously.
        loadMatrixId();
        incNum("scan_num");
        initEmoji();
    }

    private void loadMatrixId() {
        // Success and failure both go on to getPicsData(true), so details still load without a
        // matrix id. matrixId stays 0 on an error or when dataResp is null.
        Disposable disposable = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {
                    if (matrixResp.dataResp != null) {
                        matrixId = matrixResp.dataResp.matrix_id;
                    }
                    getPicsData(true);
                }, throwable -> {
                    throwable.printStackTrace();
                    getPicsData(true);
                });
        disposables.add(disposable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes details with needInit false. Only mDetails and the comment count change, and
        // the pager, share button and collect icon are left as they were.
        getPicsData(false);
    }

    @Override
    public void onBackPressed() {
        // An open emoticon panel or keyboard takes the back press first. The activity closes only
        // when Kb reports that it did not handle it.
        if (mKb.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the detail-view tracking with the same mUUID that getPicsData passed to
        // showDetail, and only if details were ever loaded.
        if (mDetails != null) {
            Track.disDetail(mDetails.informationId, mUUID);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.emoji) {
            setEmoji();
        } else if (id == R.id.collect) {//收藏
            handleStar();
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.rl_pinlun) {
            // The comment screen receives the whole details object together with the type.
            if (mDetails != null) {
                Intent intent = new Intent(this, TMPhotosCommentsActivity.class);
                intent.putExtra("comment_info", mDetails);
                intent.putExtra("comment_type", mType);
                startActivity(intent);
            }
        } else if (id == R.id.share) {//分享
            if (mDetails == null) {
                return;
            }
            // Only isReprint == 1 allows sharing. The same flag decides whether getPicsData shows
            // the share button.
            if (mDetails.isReprint != 1) {
                Toast.makeText(this, "此图集不可分享", Toast.LENGTH_SHORT).show();
                return;
            }
            TMLinkShare linkShare = new TMLinkShare();
            // The description falls back to the title when intro is empty.
            if (!TextUtils.isEmpty(mDetails.intro) && !"".equals(mDetails.intro)) {
                linkShare.setDescription(mDetails.intro);
            } else {
                linkShare.setDescription(mDetails.informationTitle);
            }
            linkShare.setTitle(mDetails.informationTitle);
            AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
            // The app config's shareLogo is preferred as the thumbnail, and the gallery's own
            // thumbnail is used otherwise.
            if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
                linkShare.setThumb(config.shareLogo);
            } else {
                linkShare.setThumb(mDetails.thumbnail);
            }
            linkShare.setUrl(mDetails.h5url);
            // Only a completed share counts: it increments "forward_num" and is tracked. Errors
            // and cancellations are ignored.
            TMShareUtil.getInstance(this).shareLink(linkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    incNum("forward_num");
                    Track.share(mDetails.informationId);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
        } else if (id == R.id.bottomContainer) {//切换标题栏
            // Uses INVISIBLE, so the title keeps its layout space. changeTitleState uses GONE
            // instead.
            if (isShowTitle) {//隐藏
                linear_title.setVisibility(View.INVISIBLE);
                isShowTitle = false;
            } else {//显示
                linear_title.setVisibility(View.VISIBLE);
                isShowTitle = true;
            }
        }
    }

    private void incNum(String table) {
        // The table name selects which counter UIUtils increments by 1 for this id and type. The
        // returned subscription is tracked for disposal.
        disposables.add(UIUtils.incNum(this, informationId, table, mType, 1));
    }

    private void getPicsData(boolean needInit) {
        int userId = ServerConfig.getUserId(this);
        Observable<InformationDetailsRes> ob;
        // Photo sets are requested with matrixId, while themes use a separate endpoint without it.
        if (mType == 1) {//图集
            ob = Api.getInstance().service.getInfoDetails(informationId, userId, matrixId);
        } else {//ZT
            ob = Api.getInstance().service.getThemeInfoDetails(informationId, userId);
        }
        Disposable disposable = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    mDetails = res.details;
                    // Runs on every load, so a refresh after onRestart picks up comments made on
                    // the comment screen.
                    tvPinglunNum.setText(String.valueOf(mDetails.commentCount));
                    // One-time setup happens only on the first load: share visibility, pager,
                    // collect icon, footprint and view tracking.
                    if (needInit) {
                        if (mDetails.isReprint == 1) {
                            ivShare.setVisibility(View.VISIBLE);
                        } else {
                            ivShare.setVisibility(View.GONE);
                        }
                        initVp(res.details.imgArray, res.details.aboutList);
                        // A non-zero starId means the current user has already collected this
                        // item.
                        setCollectView(mDetails.starId != 0);
                        Star star = new Star();
                        star.informationId = mDetails.informationId;
                        star.picType = mType;
                        // Records the visit as a footprint, passing the title for both text
                        // arguments.
                        FootprintUtils.addPicFootprint(star, mType, this, informationId, mDetails.informationTitle, mDetails.informationTitle);
                        // A fresh UUID ties this showDetail event to the matching disDetail call
                        // in onDestroy.
                        mUUID = TrackUtils.createUUID();
                        Track.showDetail(mDetails.informationId, mUUID);
                    }
                }, throwable -> {
                    // Only the first load shows the deleted-gallery toast, so refresh failures are
                    // only printed.
                    if (needInit) {
                        Toast.makeText(this, "此图集已删除", Toast.LENGTH_SHORT).show();
                    }
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    private void initEmoji() {
        // The builder registers two resolver factories, one per emoticon set, for inserting
        // emoticons into text.
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> defEmoticonList = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticonList = XlhEmoticonUtils.getEmoticonList();
        // Each emoticon set becomes one tab with seven columns, using a representative emoticon as
        // its tab icon.
        PageSet mDefPageSet = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(defEmoticonList)
                .setIcon(R.mipmap.d_weixiao)
                .build();

        PageSet mLxhPageSet = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(xlhEmoticonList)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();

        mKb = new Kb.Builder(this)
                .addPageSet(mDefPageSet)
                .addPageSet(mLxhPageSet)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int position, int pagePosition) {
                        // Puts the tapped emoticon into the comment box, and the panel's delete
                        // operation removes from it.
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String type) {
                        if ("DELETE_OPERATION".equals(type)) XEmoticon.deleteEvent(etInput);
                    }
                })
                .with(emojiContent)
                .build();
    }

    /**
     * Each PhotoItem becomes one page, and a non-empty aboutList is added as a single final page.
     * For example, 5 images plus recommendations give 6 pages, with pages 0–4 as photos and page 5
     * as the recommendation page.
     */
    private void initVp(List<PhotoItem> imgArray, ArrayList<Information> aboutsList) {
        List<PhotoItemWarp> datas = new ArrayList<>();
        if (imgArray != null && !imgArray.isEmpty()) {
            // onPageSelected does not fire for the initial item, so the first caption is set here
            // directly.
            showInfo(1, imgArray.get(0).intro);
            for (PhotoItem imgInfo : imgArray) {
                PhotoItemWarp warp = new PhotoItemWarp(imgInfo, null);
                datas.add(warp);
            }
        }

        if (aboutsList != null && !aboutsList.isEmpty()) {
            PhotoItemWarp warpAbout = new PhotoItemWarp(null, aboutsList);
            datas.add(warpAbout);
        }
        adapter = new PhotosPagerAdapter(getSupportFragmentManager(), datas);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Asks the adapter for the item at the previously shown position and calls
                // resetView on it when it is a TMNewsPhotosFragment. Reselecting the same page
                // skips this.
                if (mPreviousPos != -1 && mPreviousPos != i) {
                    Object item = adapter.instantiateItem(mViewPager, mPreviousPos);
                    if (item instanceof TMNewsPhotosFragment) {
                        ((TMNewsPhotosFragment) item).resetView();
                    }
                }
                mPreviousPos = i;
                PhotoItemWarp itemData = adapter.getItemData(i);
                // Photo pages show the "(n/total)" caption and the bottom bar. The recommendation
                // page has no photoItem, so it gets the "推荐" title and an invisible bottom bar.
                if (itemData.photoItem != null) {
                    showInfo(i + 1, itemData.photoItem.intro);
                    tvTitle.setText(R.string.tm_qing_news_photos_news);
                    bottomContainer.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setText("推荐");
                    bottomContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void showInfo(int curPos, String intro) {
        // The counter's total is imgArray.size(), so the recommendation page is not counted. For
        // page index 2 of 5 images the text starts "(3/5) ".
        StringBuilder sb = new StringBuilder();
        sb.append("(")
                .append(curPos)
                .append("/")
                .append(mDetails.imgArray.size())
                .append(") ");
        // Originals get the "[原创]" tag and show originalIntro. Other items show originalUrl
        // instead, each wrapped in full-width parentheses and hidden when empty.
        if (mDetails.isOriginal == 1) { //是否原创
            sb.append("[原创]");
            if (TextUtils.isEmpty(mDetails.originalIntro)) {
                tvOriginal.setVisibility(View.GONE);
            } else {
                tvOriginal.setVisibility(View.VISIBLE);
                tvOriginal.setText(String.format(Locale.CHINESE, "（%s）", mDetails.originalIntro));
            }
        } else {
            if (TextUtils.isEmpty(mDetails.originalUrl)) {
                tvOriginal.setVisibility(View.GONE);
            } else {
                tvOriginal.setVisibility(View.VISIBLE);
                tvOriginal.setText(String.format(Locale.CHINESE, "（%s）", mDetails.originalUrl));
            }
        }
        sb.append(intro);
        tvIntro.setText(sb);
    }

    private void setEmoji() {
        // Each tap advances the panel state: none opens the emoticon panel, the emoticon panel
        // switches to the soft keyboard, and the soft keyboard closes. The icon is swapped to
        // match each step.
        int state = mKb.getKbState();
        if (state == Kb.STATE_NONE) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.showKb();
        } else if (state == Kb.STATE_EMOTICON) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_biaoqing_white);
            mKb.openSoftKeyboard(etInput);
        } else if (state == Kb.STATE_SOFT) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.closeSoftKeyboard();
        }
    }

    private void setCollectView(boolean isCollect) {
        try {
            if (isCollect) {
                // The theme colour string comes from shared preferences. The catch block also
                // covers Color.parseColor, which throws IllegalArgumentException for a string it
                // cannot parse.
                int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
                imvCollect.clearColorFilter();
                imvCollect.setImageResource(R.mipmap.tm_qing_news_star_yellow);//收藏
                imvCollect.setColorFilter(color);
            } else {
                imvCollect.clearColorFilter();
                imvCollect.setImageResource(R.mipmap.tm_qing_news_star_white);//未收藏
                imvCollect.setColorFilter(Color.parseColor("#ffffff"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendComment() {
        String inputContent = etInput.getText().toString();
        // Nothing is sent for empty input, for details that have not loaded yet, or when toLogin
        // returns no user.
        if (TextUtils.isEmpty(inputContent)) {
            return;
        }
        if (mDetails == null) {
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        // The box is cleared as soon as the request is built, so it is empty while the request is
        // in flight.
        etInput.setText(null);
        Observable<AddCommentRes> ob;
        if (mType == 1) {
            ob = Api.getInstance().service.sendComment(mDetails.informationId, memberId, inputContent, null);
        } else {
            ob = Api.getInstance().service.sendThemeComment(mDetails.informationId, memberId, inputContent, null);
        }
        Disposable disposable = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Only code 200 counts as success and increments the local comment count. Any
                    // other code shows the server's message.
                    if (res.code != 200) {
                        ToastUtils.showToast(this, res.message);
                    } else {
                        tvPinglunNum.setText(String.valueOf(++mDetails.commentCount));
                        Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                        Track.senComment(mDetails.informationId);
                    }
                }, throwable -> {
                    Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    /**
     * 处理收藏 或者取消收藏
     */
    private void handleStar() {
        if (mDetails == null) {
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        Observable<BaseResult> observable;
        // Captured before the request because a refresh can replace mDetails. The value decides
        // both which endpoint is called and how the local state is updated afterwards.
        final boolean isAdd = mDetails.starId == 0;
        if (isAdd) {//收藏
            // The Star JSON carries the same informationId and picType fields that onCreate parses
            // from its string extras. The photo-set call passes true as a boolean, while the theme
            // call passes it as the string "true".
            Star star = new Star();
            star.informationId = mDetails.informationId;
            star.picType = mType;
            if (mType == 1) {//图集
                observable = Api.getInstance().service.addStar(mDetails.informationId, memberId,
                        true, null, JsonUtils.toJson(star), 2);
            } else {//主题
                observable = Api.getInstance().service.addThemeStar(mDetails.informationId, memberId,
                        "true", null, JsonUtils.toJson(star), 2);
            }
        } else { //取消收藏
            if (mType == 1) {
                observable = Api.getInstance().service.deleteStar(mDetails.informationId, memberId);
            } else {
                observable = Api.getInstance().service.deleteThemeinStar(mDetails.informationId, memberId);
            }
        }
        Disposable disposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // The direction of the sent request decides the local update, and any non-error
                    // response counts as success. starId is only used as a collected flag here, and
                    // deletion is keyed on informationId and memberId, so setting it to 1 is enough.
                    if (!isAdd) {
                        mDetails.starId = 0;
                        mDetails.starCount--;
                        ToastUtils.showToast(this, "取消收藏成功");
                        Track.disCollect(mDetails.informationId);
                    } else {
                        Track.collect(mDetails.informationId);
                        ToastUtils.showToast(this, "收藏成功");
                        mDetails.starId = 1;
                        mDetails.starCount++;
                    }
                    setCollectView(mDetails.starId != 0);
                }, throwable -> {
                    // A failed request is only logged, so starId, starCount and the icon stay
                    // unchanged.
                    throwable.printStackTrace();
                    Logger.e("点赞或取消操作失败");
                });
        disposables.add(disposable);
    }

    /**
     * Public toggle for callers outside this activity. It checks for a null linear_title and hides
     * with GONE, unlike the onClick toggle.
     */
    public void changeTitleState() {
        if (linear_title != null) {
            if (isShowTitle) {//隐藏
                isShowTitle = false;
                linear_title.setVisibility(View.GONE);
            } else {//显示
                isShowTitle = true;
                linear_title.setVisibility(View.VISIBLE);
            }
        }
    }
}
