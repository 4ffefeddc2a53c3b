/*
 * Lets a broadcaster browse, edit and delete the image-and-text posts of one live, identified by
 * the live_id and live_title intent extras. getList pages posts into a MultiTypeAdapter through a
 * shared page counter. Edit and delete requests call autoRefresh on success, and the refresh
 * listener resets page to 1 and reloads. Each request picks its backend through isSassV2: either
 * Api2 with TMServerConfig.BASE_URL, or Api with the channel id and member id. Editing uses one
 * bottom dialog built on first use and reused for every post, and editingGraphicInfo records which
 * post it targets. GSYVideoManager playback inside rows follows scrolling and the activity
 * lifecycle.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.UpdateGraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.UpdatePicRequest;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LiveImgEditActivity extends TMActivity {

    /**
     * Next page to request; a value of 1 means the response replaces the list. Every successful
     * response increments it, even an empty one.
     */
    private int page = 1;
    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    private RecyclerView recycler;
    private EditText editInput;
    private Disposables disposables = new Disposables();
    private LinearLayoutManager linearLayoutManager;
    private TMUser tmUser;
    private Dialog dialog;
    /**
     * Falls back to 0 when the extra is absent and is sent unchanged in every request.
     */
    private int liveId;
    private String liveTitle;
    // item currently being edited in the reused input dialog
    private GraphicInfo editingGraphicInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_image_edit);

        CommonUtils.initTitleBar(this, findViewById(R.id.live_image_frame));
        liveId = getIntent().getIntExtra("live_id", 0);
        liveTitle = getIntent().getStringExtra("live_title");
        // Read once here; the non-V2 requests take the member id from it.
        tmUser = TMSharedPUtil.getTMUser(this);
        init();
        // Runs the refresh listener set in init, which sets page to 1 and loads the first page.
        mRefreshLayout.autoRefresh();
    }

    private void init() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.live_recycler);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        TextView tvBack = findViewById(R.id.back_text);
        TextView tvTitle = findViewById(R.id.tv_title);
        CommonUtils.setTitleColor(tvTitle);
        CommonUtils.setDrawableLeftColor(tvBack);
        linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);

        mAdapter = new MultiTypeAdapter();
        Items items = new Items();
        // getList later casts getItems back to Items and edits this instance in place, so the
        // adapter's items must stay an Items.
        mAdapter.setItems(items);
        recycler.setAdapter(mAdapter);

        // Routes a row's edit action to the input dialog and its delete action to the confirmation
        // dialog.
        VideoUtils.registerGraphic(mAdapter, liveTitle,new GraphicCallBack() {
            @Override
            public void onChildListener(GraphicInfo graphicInfo) {
                showDialogs(graphicInfo);
            }

            @Override
            public void onChildDeleteListener(GraphicInfo graphicInfo) {
                showDeleteDialog(graphicInfo);
            }
        });

        tvBack.setOnClickListener(v -> finish());
        // Load-more uses the current page, which getList has already moved past the last page it
        // received.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getList());
        mRefreshLayout.setOnRefreshListener(relayout -> {
            page = 1;
            getList();
        });


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isFull;
            int firstVisibleItem;
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list moves and resumed once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Acts only when the player reports a non-negative position for this list's tag
                // and that row has left the visible range [firstVisibleItem, lastVisibleItem].
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if ("video_player_list".equals(GSYVideoManager.instance().getPlayTag())
                            && (position < firstVisibleItem || position > lastVisibleItem)) {
                        // isFull defers the release across full screen. While full screen, the
                        // flag is set and nothing is released. The first out-of-range scroll after
                        // leaving full screen skips the release and clears the flag, and the next
                        // such scroll releases. Trace: full gives isFull true, the first scroll
                        // gives isFull false with the video kept, the second scroll releases.
                        if (!GSYVideoManager.isFullState(LiveImgEditActivity.this)) {
                            if (!isFull) {
                                GSYVideoManager.releaseAllVideos();
                            }
                            isFull = false;
                        } else {
                            isFull = true;
                        }
                    }
                }
            }
        });

    }

    private void showDeleteDialog(GraphicInfo graphicInfo) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要删除该条图文直播吗?")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    deleteContent(graphicInfo);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showDialogs(GraphicInfo graphicInfo) {
        // The reused click handler reads this field when tapped, not the post captured at
        // creation, so it must be reassigned on every open.
        editingGraphicInfo = graphicInfo;
        if (dialog == null) {
            dialog = new Dialog(this, R.style.higgess_news_base_dialog);
            View viewLayout = LayoutInflater.from(this).inflate(R.layout.matrix_media_dialog_input, null);
            editInput = viewLayout.findViewById(R.id.edit_input);
            TextView tvSure = viewLayout.findViewById(R.id.tv_sure);
            tvSure.setOnClickListener(v -> {
                String content = editInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The same branch choice as the other requests: V2 sends a request object, and
                    // the other path sends a JSON body.
                    if (AppConfiger.getInstance().isSassV2(this)) {
                        updateText(editingGraphicInfo, content);
                    } else {
                        updateContent(editingGraphicInfo, content);
                    }

                    editInput.setText(null);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(viewLayout);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which give a full-width dialog
                // sized to its content at the bottom.
                dialog.getWindow().setLayout(-1, -2);
            }
        }
        // The prefill comes from the first type-1 bean only; its strings are joined with no
        // separator, so ["Hi ", "there"] becomes "Hi there". Later type-1 beans are skipped by the
        // break, and null content gives an empty field.
        StringBuilder contents = new StringBuilder();
        List<GraphicInfo.ContentBean> contentBeans = graphicInfo.getContent();
        for (GraphicInfo.ContentBean c : contentBeans != null ? contentBeans : new ArrayList<GraphicInfo.ContentBean>()) {
            if (c.getType() != 1) {
                continue;
            }
            List<String> list = c.getContent();
            for (String s : list) {
                contents.append(s);
            }
            break;
        }
        editInput.setText(contents);
        // Places the cursor after the prefilled text.
        editInput.setSelection(contents.length());
        dialog.show();
    }

    /**
     * V2 deletes with a request carrying the live id and post id and null content; the other path
     * passes channel id, member id and post id. The server message is toasted in every case.
     */
    private void deleteContent(GraphicInfo graphicInfo) {
        Observable<BaseResult> observable;
        if (AppConfiger.getInstance().isSassV2(this)) {
            UpdatePicRequest request = new UpdatePicRequest();
            request.liveId = liveId;
            request.imgtxtId = graphicInfo.getId();
            request.content = null;
            observable = Api2.getService().delImageText(TMServerConfig.BASE_URL, request);
        } else {
            observable = Api.getInstance().service.delImageText(ServerConfig.getChannelId(this), tmUser.getMember_id(), graphicInfo.getId());
        }

        Disposable d = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtil.showToast(baseResult.msg);
                    // Success is accepted when either code or status equals 200, and it reloads
                    // from page 1 through the refresh listener.
                    if (baseResult.code == 200 || baseResult.status == 200) {
                        mRefreshLayout.autoRefresh();
                    }
                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * The V2 edit sends the post's non-text beans followed by one new type-1 bean holding the
     * edited string. For example, [image, text "a", image] edited to "b" is sent as [image, image,
     * text "b"].
     */
    private void updateText(GraphicInfo graphicInfo, String content) {
        UpdatePicRequest request = new UpdatePicRequest();
        request.liveId = liveId;
        request.imgtxtId = graphicInfo.getId();
        request.content = filter(graphicInfo);
        List<String> strList = new ArrayList<>();
        strList.add(content);
        GraphicInfo.ContentBean bean = new GraphicInfo.ContentBean();
        bean.setType(1);
        bean.setContent(strList);
        request.content.add(bean);

        Disposable d = Api2.getService().updateImageText(TMServerConfig.BASE_URL, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtil.showToast(baseResult.msg);
                    if (baseResult.code == 200 || baseResult.status == 200) {
                        mRefreshLayout.autoRefresh();
                    }
                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * Removes every type-1 bean from the post's own content list and returns that same list, so
     * the post held by the adapter loses its text blocks, and callers append to it. Null or empty
     * content yields a new empty list instead.
     */
    private List<GraphicInfo.ContentBean> filter(GraphicInfo graphicInfo) {
        List<GraphicInfo.ContentBean> content;
        if (graphicInfo.getContent() != null && !graphicInfo.getContent().isEmpty()) {
            List<GraphicInfo.ContentBean> temp = new ArrayList<>();
            for (GraphicInfo.ContentBean bean : graphicInfo.getContent()) {
                if (bean.getType() == 1) {
                    temp.add(bean);
                }
            }
            graphicInfo.getContent().removeAll(temp);
            content = graphicInfo.getContent();
        } else {
            content = new ArrayList<>();
        }
        return content;
    }


    /**
     * The legacy edit builds the same bean list as updateText, then wraps it with the post id in
     * UpdateGraphicResp and serializes that to a UTF-8 JSON body with Gson.
     */
    private void updateContent(GraphicInfo graphicInfo, String content) {
        List<GraphicInfo.ContentBean> contentBeans = filter(graphicInfo);

        List<String> stringList = new ArrayList<>();
        stringList.add(content);
        GraphicInfo.ContentBean bean = new GraphicInfo.ContentBean();
        bean.setType(1);
        bean.setContent(stringList);
        contentBeans.add(bean);

        UpdateGraphicResp updateResp = new UpdateGraphicResp(contentBeans, graphicInfo.getId());
        String route = new Gson().toJson(updateResp);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), route);
        Disposable d = Api.getInstance().service.updateImageText(ServerConfig.getChannelId(this), tmUser.getMember_id(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtil.showToast(baseResult.msg);
                    if (baseResult.code == 200 || baseResult.status == 200) {
                        mRefreshLayout.autoRefresh();
                    }
                }, Throwable::printStackTrace);
        disposables.add(d);

    }

    /**
     * Loads the page given by page for liveId and merges it into the adapter's items.
     */
    private void getList() {
        Observable<TResult<GraphicResp>> observable;
        if (AppConfiger.getInstance().isSassV2(this)) {
            observable = Api2.getService().imageTextList(TMServerConfig.BASE_URL, page, liveId);
        } else {
            observable = Api.getInstance().service.imageTextList(ServerConfig.getChannelId(this), page, tmUser.getMember_id(), liveId);
        }

        Disposable d = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tResult -> {
                    // An empty or missing page marks the footer as having no more data, but it
                    // still falls through, so a page-1 reload clears the list.
                    if (tResult.data == null
                            || tResult.data.graphicInfos == null
                            || tResult.data.graphicInfos.isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    Items items = (Items) mAdapter.getItems();
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                        items.clear();
                        if (tResult.data != null && tResult.data.graphicInfos != null) {
                            items.addAll(tResult.data.graphicInfos);
                        }
                    } else {
                        mRefreshLayout.finishLoadMore();
                        if (tResult.data != null && tResult.data.graphicInfos != null) {
                            items.addAll(tResult.data.graphicInfos);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Increments after every success, including an empty page. For example, if
                    // page 3 comes back empty, a later load-more asks for page 4.
                    page++;
                }, throwable -> {
                    throwable.printStackTrace();
                    // A failure leaves page unchanged, so the next attempt asks for the same page
                    // again.
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                });
        disposables.add(d);
    }


    @Override
    public void onBackPressed() {
        // If the player consumes back to leave full screen, the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses and resumes together with the activity.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player when the screen is destroyed so no video keeps playing afterwards.
        GSYVideoManager.releaseAllVideos();
    }


}
