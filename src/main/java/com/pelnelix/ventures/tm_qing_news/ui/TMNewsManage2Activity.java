/*
 * Lets the user rearrange their news channels and reports the outcome to the fragment that opened
 * it. start() passes a plate id, with -666 standing for null, and onCreate turns it back into
 * mPlateId. onCreate loads the fixed-channel count and both channel lists on an IO thread, then
 * builds the grid on the main thread. save() runs when the adapter reports an edit is complete,
 * and sets mEditedChannel once the save succeeds. Leaving by back or by tapping a channel returns
 * IS_EDITED, and a tap also returns CLICK_POSITION.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsChannelAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.chanel.ItemDragHelperCallback;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TMNewsManage2Activity extends TMActivity {

    /**
     * Result extra holding the adapter position of the tapped channel.
     */
    public static final String CLICK_POSITION = "click_position";
    /**
     * Result extra that is true once at least one save has succeeded.
     */
    public static final String IS_EDITED = "is_edited";

    private final Disposables disposables = new Disposables();

    private RecyclerView mRecycler;
    private List<PCategory.Category> myChannel;
    private List<PCategory.Category> recommendChannel;
    /**
     * Defaults to 1 when the config has none. It is passed unchanged to both the drag callback and
     * the adapter, so the two always agree on how many channels are fixed.
     */
    private int mFixCount = 1;
    private TMNewsChannelAdapter adapter;
    /**
     * Set only from save()'s success callback, and never reset.
     */
    private boolean mEditedChannel;
    /**
     * Stays null when the intent carries the -666 sentinel, so ChannelUtils receives null rather
     * than -666.
     */
    private Integer mPlateId;
    /**
     * The initial load subscription, kept apart so onDestroy can dispose it and initRv never runs
     * against a destroyed activity.
     */
    private Disposable mLoadDisposable;

    public static void start(Fragment fragment, Integer plateId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TMNewsManage2Activity.class);
        if (plateId != null) {
            intent.putExtra("plate_id", plateId.intValue());
        } else {
            // A null id is encoded as -666 because int extras cannot carry null; onCreate checks
            // for the same value.
            intent.putExtra("plate_id", -666);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_manage2);

        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        CommonUtils.setTitleColor(title);
        CommonUtils.setImageColor(back);

        findViewById(R.id.back).setOnClickListener(this);

        mRecycler = findViewById(R.id.recycler);

        if (getIntent() != null) {
            int plateId = getIntent().getIntExtra("plate_id", -666);
            if (plateId != -666) {
                mPlateId = plateId;
            }
        }

        // getChannelWarp and the config read run on the IO scheduler. mFixCount must be assigned
        // before getChannelWarp is called, because the warp is built with it.
        Disposable d = Observable.create((ObservableOnSubscribe<ChannelWarp>) e -> {
            AppConfig.Config config = AppConfiger.getInstance().getConfig(TMNewsManage2Activity.this);
            if (config != null) {
                mFixCount = config.fixedCount;
            }
            ChannelWarp warp = ChannelUtils.getChannelWarp(TMNewsManage2Activity.this, mPlateId, mFixCount);
            e.onNext(warp);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(warp -> {
                    myChannel = warp.myChannel;
                    recommendChannel = warp.recommendChannel;
                    // initRv needs both lists filled, which is why it runs only here and not
                    // directly in onCreate.
                    initRv();
                }, Throwable::printStackTrace);
        disposables.add(d);
        mLoadDisposable = d;
    }

    @Override
    public void onDestroy() {
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A result is set only after a successful save; otherwise the caller gets the default
        // cancelled result with no data.
        if (mEditedChannel) {
            Intent intent = new Intent();
            intent.putExtra(IS_EDITED, mEditedChannel);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back) {
            onBackPressed();
        }
    }

    private void initRv() {
        // Four columns, and the span lookup below decides how many of them each row item takes.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecycler.setLayoutManager(manager);

        ItemTouchHelper.Callback myChannelCallback = new ItemDragHelperCallback(mFixCount);
        ItemTouchHelper myChannelTouchHelper = new ItemTouchHelper(myChannelCallback);
        myChannelTouchHelper.attachToRecyclerView(mRecycler);

        //为adapter添加抬栏和拖拽事件接口
        adapter = new TMNewsChannelAdapter(this, myChannelTouchHelper, myChannel, recommendChannel, mFixCount);

        //类型1和3的频道项占1格，其余类型占满一行（4格）
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, a header-type row returns 4 and fills the whole row, while a
                // channel chip returns 1 and shares its row with three others.
                int viewType = adapter.getItemViewType(position);
                return (viewType == TMNewsChannelAdapter.TYPE_MY
                        || viewType == TMNewsChannelAdapter.TYPE_OTHER) ? 1 : 4;
            }
        });

        mRecycler.setAdapter(adapter);

        adapter.setOnMyChannelItemClickListener(new TMNewsChannelAdapter.OnChannelListener() {

            @Override
            public void onComplete() {
                // Every completed edit writes the whole list to storage again, not just the
                // change.
                save();
            }

            @Override
            public void onClickChannel(int position) {

                Intent intent = new Intent();
                intent.putExtra(CLICK_POSITION, position);
                // mEditedChannel is sent here too, so an earlier save is reported even when the
                // user leaves by tapping a channel.
                intent.putExtra(IS_EDITED, mEditedChannel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void save() {
        // A null or empty list is never saved, so a failed load cannot overwrite stored channels
        // with nothing.
        if (myChannel != null && !myChannel.isEmpty()) {
            // Saves the same list instance that was given to the adapter.
            Observable<Boolean> observable = ChannelUtils.saveMyChannel(this, mPlateId, myChannel);
            Disposable d = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> mEditedChannel = true, Throwable::printStackTrace);
            disposables.add(d);
        }
    }

}
