/*
 * Runs the search screen: a text field, a grid of earlier keywords, and a container that holds one
 * TMNewsSearchFragment for the current keyword. Pressing Enter or tapping a history entry goes
 * through searchOrBack, which replaces any results fragment, records the keyword and hides the
 * history; emptying the field calls searchOrBack(null) to remove the results and show the history
 * again. History is loaded off the main thread from SearchRecorder at creation, and the adapter
 * stays null until that load delivers, so every use of it checks for null first. Pending
 * subscriptions are disposed in onDestroy.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.SearchTxtAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.SearchRecorder;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TMNewsSearchActivity extends TMActivity{

    private Disposables disposables = new Disposables();

    private SearchTxtAdapter adapter;
    private EditText searchEt;
    /**
     * Keyword whose results are showing; null after a reset, so the same keyword can be searched
     * again after the field is cleared.
     */
    private String lastKeyword;
    private LinearLayout search_history_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_search);

        ImageView back = findViewById(R.id.back);
        TextView title_manager = findViewById(R.id.title_manager);
        TextView search_cancel = findViewById(R.id.search_cancel);

        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(title_manager);
        CommonUtils.setTitleColor(search_cancel);
        back.setOnClickListener(this);
        search_cancel.setOnClickListener(this);
        findViewById(R.id.clear_history_btn).setOnClickListener(this);
        search_history_layout = findViewById(R.id.search_history_layout);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        int theme = ServerConfig.getThemeColor(this);
        findViewById(R.id.tag).setBackgroundColor(theme);

        initSearch();
        // initRecycle runs on the main thread once the stored history has been read on an io
        // thread; a failed load only prints the error and leaves the grid without an adapter.
        Disposable disposable = SearchRecorder.getInstance().loadRecord(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::initRecycle, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.back || id == R.id.search_cancel) {
            finish();
        } else if (id == R.id.clear_history_btn) {
            // Clears the stored history and empties the grid at once; the adapter may still be
            // null if the history has not loaded yet.
            SearchRecorder.getInstance().clear(this);
            if (adapter != null) {
                adapter.setDatas(null);
            }
        }
    }


    private void searchOrBack(String keyword) {
        // Pressing Enter twice on "news" runs one search; the second press returns here and keeps
        // the current results fragment.
        if (lastKeyword != null && TextUtils.equals(keyword, lastKeyword)) {
            Logger.i("search same keyword");
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        // The results fragment is found by the same class-name tag it is added with below, so at
        // most one sits in search_group.
        Fragment fragment = fm.findFragmentByTag(TMNewsSearchFragment.class.getName());
        if (fragment != null) {
            ts.remove(fragment);
        }
        if (!TextUtils.isEmpty(keyword)) {
            //搜素操作
            SearchRecorder.getInstance().add2Cache(keyword);
            SearchRecorder.getInstance().save(this);
            lastKeyword = keyword;
            fragment = TMNewsSearchFragment.newInstance(keyword);
            ts.add(R.id.search_group, fragment, TMNewsSearchFragment.class.getName());
        } else {
            lastKeyword = null;
            if (adapter != null) {
                // History is refilled from the cache so keywords searched in this session appear
                // when the results are closed.
                adapter.setDatas(SearchRecorder.getInstance().getCache());
            }
        }
        // commitAllowingStateLoss lets the change run even after the activity's state is saved, at
        // the cost of it not being restored.
        ts.commitAllowingStateLoss();
        // Hidden while results are shown, and shown again after a reset.
        search_history_layout.setVisibility(TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    private void initSearch() {
        searchEt = findViewById(R.id.search_et);
        searchEt.setOnKeyListener((view, keycode, keyEvent) -> {
            boolean result = false;
            // Acting only on key-up keeps one Enter press from searching twice, once on down and
            // once on up; returning true consumes that event.
            if (keycode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                result = true;
                String keyword = searchEt.getText().toString();
                searchOrBack(keyword);
            }
            return result;
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field acts here; typing text never starts a search, only Enter or
                // a history tap does.
                if (TextUtils.isEmpty(s.toString())) {
                    //重置
                    TMNewsSearchActivity.this.searchOrBack(null);
                    search_history_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initRecycle(List<String> strings) {
        RecyclerView recyclerView = findViewById(R.id.search_history_rv);
        // History keywords are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchTxtAdapter();
        adapter.setDatas(strings);
        adapter.setOnItemClickListener((itemView, item, position) -> {
            // The text is set first so the field shows the keyword; non-empty text does not
            // trigger the reset in afterTextChanged.
            searchEt.setText(item);
            searchOrBack(item);
        });
        recyclerView.setAdapter(adapter);
    }
}
