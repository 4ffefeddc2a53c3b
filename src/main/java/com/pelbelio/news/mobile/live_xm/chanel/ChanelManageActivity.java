/*
 * Runs a channel management screen for the channel type named in the launching intent. onCreate
 * binds the title bar views first. It then loads the saved "my" and recommended channel lists off
 * the main thread through ChannelUtils.getChannelWarp. Back on the main thread, it builds a
 * four-column grid whose VideoChannelAdapter edits those same list objects. When the adapter
 * reports that editing has finished, save writes the current "my" list through
 * ChannelUtils.saveMyChannel and sets RESULT_OK. The load and save subscriptions share one
 * Disposables, which onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChanelManageActivity extends TMActivity {

    private RecyclerView recyclerView;
    private VideoChannelAdapter adapter;
    /**
     * Collects the load subscription and each save subscription so that onDestroy can clear them
     * together.
     */
    private Disposables disposables = new Disposables();
    /**
     * Both lists stay null until initData delivers them. The adapter is given these same objects,
     * so its clicks and drags change them in place, and save writes whatever they hold at that
     * moment.
     */
    private List<VideoCategory> recommendChannel;
    private List<VideoCategory> myChanel;
    /**
     * The "video" default is replaced in onCreate by the intent's "type" extra, which is null when
     * the extra is absent. The same value goes to both the load and the save.
     */
    private String type = "video";
    private View fl_title_bar;
    /** App全局的主题色 */
    private int themeColor;
    /** App全局的夜间模式主题色 */
    private int nightThemeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel);
        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));
        // Color.parseColor throws IllegalArgumentException if the stored theme string cannot be
        // parsed, so both colors must be valid before the screen can open.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));
        // This has to run before initData, because the background load reads type.
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        onThemeChanged();
    }

    /**
     * Does nothing while the "my" list is null or empty. Otherwise it persists the list and, on
     * success, sets RESULT_OK with an empty intent so that the launching screen sees a result when
     * this one finishes.
     */
    private void save(){
        if (myChanel!=null && !myChanel.isEmpty()){
            Disposable  d = ChannelUtils.saveMyChannel(this,myChanel,type).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            Intent intent = new Intent();
                            setResult(RESULT_OK,intent);
                        }
                    }, Throwable::printStackTrace);
            disposables.add(d);
        }
    }

    private void initData() {

         // Emits exactly one ChannelWarp and never completes. getChannelWarp runs on the io
         // scheduler, while the lists are taken and the grid is built on the main thread, where
         // views may be touched.
         Disposable disposable = Observable.create(new ObservableOnSubscribe<ChannelWarp>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelWarp> emitter) throws Exception {
                ChannelWarp wrap = ChannelUtils.getChannelWarp(ChanelManageActivity.this,type,null);
                    emitter.onNext(wrap);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Consumer<ChannelWarp>() {
                     @Override
                     public void accept(ChannelWarp channelWarp) throws Exception {
                         recommendChannel = channelWarp.recommendChannel;
                         myChanel = channelWarp.myChannel;
                         initRv();
                     }
                 });
        disposables.add(disposable);
    }

    /**
     * Runs only after the lists have arrived, because the adapter sizes its positions from both
     * lists and would fail on null.
     */
    private void initRv() {
        // The grid has four columns. The span lookup below gives headers all four and channel
        // cells one each, so each header fills its own row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // The helper is also handed to the adapter so that a long press or a held move on a "my"
        // cell can call startDrag.
        adapter = new VideoChannelAdapter(this, helper, myChanel, recommendChannel);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type == VideoChannelAdapter.TYPE_MY || type == VideoChannelAdapter.TYPE_OTHER) ? 1 : 4;
            }
        });
        recyclerView.setAdapter(adapter);

        //设置频道管理的监听，当完成数据变换时候回调
        adapter.setOnMyChannelItemClickListener(new VideoChannelAdapter.OnChannelListener() {
            @Override
            public void onComplete() {
                save();
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_channel);
        fl_title_bar = findViewById(R.id.title_container);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        CommonUtils.setTitleColor(title);
        CommonUtils.setImageColor(back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });
    }

    /**
     * Compares two lists element by element using equals, not compareTo. Lists of different sizes
     * give false at once, and two empty lists give true. A null element in left throws
     * NullPointerException.
     */
    public synchronized <T extends Comparable<T>> boolean compare(List<T> left, List<T> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {

            if (!left.get(i).equals(right.get(i))) {
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that the pending load or save stops delivering to a
        // destroyed activity.
        disposables.clear();
        super.onDestroy();
    }
}
