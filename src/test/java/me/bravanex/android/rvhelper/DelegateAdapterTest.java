/*
 * Wires a PageHelper with a page size of 2 to a DelegateAdapter that wraps a one-line text
 * adapter, then walks one RecyclerView through the loading, first failure, empty, loaded,
 * load-more failure and no-more-data states. The helper's listeners route each outcome to an
 * adapter call: a first failure to error(), an empty result to empty(), a load-more failure to
 * moreFail(), new items to addData plus a full notify, and exhausted data to moreComplete(). The
 * checks read the texts of visible views, so each step lays the list out before asserting.
 */
package me.bravanex.android.rvhelper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.bravanex.android.devkit.page.PageHelper;
import me.bravanex.android.devkit.page.PageModel;
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter;
import me.bravanex.android.rvhelper.adapter.HelperHolder;
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;
import me.bravanex.android.rvhelper.adapter.ext.OnFailRetryListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list helper as the live info tab uses it: a PageHelper
 * drives a DelegateAdapter, which shows loading, error, empty and the load-more footer.
 */
@RunWith(RobolectricTestRunner.class)
public class DelegateAdapterTest {

    /**
     * Binds each string into the platform's one-line list item.
     */
    static class TextAdapter extends BaseEasyAdapter<String> {
        TextAdapter() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(@NonNull HelperHolder<String> holder, int position, String data) {
            holder.<TextView>getView(android.R.id.text1).setText(data);
        }
    }

    private RecyclerView mList;
    private TextAdapter mItems;
    private DelegateAdapter<TextAdapter> mAdapter;
    private PageHelper<String> mPages;
    /**
     * Counts taps on the full-screen error view and retries from the load-more failure footer.
     */
    private int mErrorClicks;
    private int mRetries;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(mList);
        mItems = new TextAdapter();
        mAdapter = new DelegateAdapter<>(mItems, true);
        mAdapter.setOnErrorClickListener(() -> mErrorClicks++);
        mAdapter.setOnFailRetryListener(new OnFailRetryListener() {
            @Override
            public void onFailRetry() {
                mRetries++;
            }
        });
        mList.setAdapter(mAdapter);
        // Page size 2, with page numbering starting at one.
        mPages = new PageHelper<>(2, PageHelper.START_ONE);
        mPages.setClearDataListener(mItems::clearData)
                .setOnEmptyListener(mAdapter::empty)
                .setOnFirstFailListener(mAdapter::error)
                .setOnLoadMoreFailListener(mAdapter::moreFail)
                .setOnNoMoreDataListener(mAdapter::moreComplete)
                .setOnAddDataListener((data, isFirst) -> {
                    mItems.addData(data);
                    mAdapter.notifyDataSetChanged();
                });
    }

    @Test
    public void showsLoadingErrorEmptyAndTheLoadMoreFooter() {
        mAdapter.loading();
        layout();
        // In the loading state, the first child's first child is a ProgressBar.
        assertTrue(((ViewGroup) mList.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

        // A failure before any data has loaded goes to error(), the full-screen retry message.
        mPages.error();
        layout();
        assertEquals("加载失败，点击重试", visibleText());
        mList.getChildAt(0).performClick();
        assertEquals(1, mErrorClicks);

        // An empty first page with a total of 0 shows the empty message.
        mPages.load(page(new ArrayList<String>(), 0));
        layout();
        assertEquals("暂无数据", visibleText());

        // Pager and adapter are both reset before the next first load; a total of 5 with only 2
        // items loaded means more pages remain, so the footer shows its loading text.
        mPages.refresh();
        mAdapter.refresh();
        mPages.load(page(Arrays.asList("a", "b"), 5));
        layout();
        assertEquals("a|b|正在加载…", visibleText());

        // This failure comes on a later page, so it goes to moreFail and the loaded items stay
        // above the footer.
        mPages.error();
        layout();
        assertEquals("a|b|加载失败，点击重试", visibleText());
        // Tapping the footer's failure text calls the retry listener once and puts the footer back
        // into loading.
        findText(mList, "加载失败，点击重试").performClick();
        assertEquals(1, mRetries);
        layout();
        assertEquals("a|b|正在加载…", visibleText());

        mAdapter.moreLoading();
        // Two more pages bring the item count to 5, equal to the total, so no-more-data is
        // reported; the 6 adapter items are rows a to e plus the footer.
        mPages.load(page(Arrays.asList("c", "d"), 5));
        mPages.load(page(Arrays.asList("e"), 5));
        layout();
        assertTrue(visibleText().endsWith("没有更多了"));
        assertEquals(6, mAdapter.getItemCount());
    }

    /**
     * Builds a page result from the given items and the total count across all pages.
     */
    private static PageModel<String> page(List<String> data, int total) {
        PageModel<String> model = new PageModel<>();
        model.data = data;
        model.total = total;
        return model;
    }

    private void layout() {
        // An exact 720x4000 size, tall enough that every row gets laid out.
        mList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 720, 4000);
    }

    /**
     * Joins all visible texts with "|"; for example, two rows plus a loading footer give "a|b|"
     * followed by the footer text.
     */
    private String visibleText() {
        List<String> texts = new ArrayList<>();
        collect(mList, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the footer's inactive states add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView contributes its own text; only views that are not TextViews have their
        // children visited.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
