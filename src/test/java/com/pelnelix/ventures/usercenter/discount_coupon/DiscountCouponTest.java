package com.pelnelix.ventures.usercenter.discount_coupon;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.common.DiscountShared;
import com.pelnelix.ventures.usercenter.discount_coupon.home.DiscountHomeFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.search.DiscountSearchActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The coupon mall, opened as the member centre's grid opens a native component: its home fragment
 * by class name through <package>.find.normal (FindThreeFragmentActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCouponTest {

    private AppRunner runner;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        // the colours the start stores from the app config; the screens parse them
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        // An implicit action, which AppRunner.open resolves through the manifest; the "url" extra
        // carries the home fragment's class name.
        Intent intent = new Intent(runner.app().getPackageName() + ".find.normal");
        intent.putExtra("type", 1);
        intent.putExtra("model_name", "优惠券");
        intent.putExtra("url", DiscountHomeFragment.class.getName());
        // open sets the activity up and idles the main looper, but the coupon lists fill only
        // later, when the backend answers.
        home = runner.open(intent);
    }

    @After
    public void tearDown() {
        // Stopping here means the click recorded in one test is not seen by the next, which starts
        // over a new data copy.
        AppRunner.stopBackend();
    }

    /** The card titles a coupon list shows, in order. */
    private static List<String> titles(RecyclerView list) {
        // getChildCount counts only the cards currently attached to the list. Every child must
        // hold a discount_title_tv.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.discount_title_tv)).getText().toString());
        }
        return titles;
    }

    /** The page of the category with that id, as the home's pager made it. */
    private View page(int categoryId) {
        // Assumes the home fragment is the first in the activity's manager. The category pages are
        // its child fragments, each told apart by its "fragment_id" argument.
        Fragment homeFragment = ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : homeFragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("fragment_id") == categoryId) return f.getView();
        }
        // A page the pager has not created yet is not found and fails the test here.
        throw new AssertionError("no page for category " + categoryId);
    }

    @Test
    public void homeListsTheHotCouponsAndACategory() {
        // Waits up to 10 s, since the hot list exists and holds its ten cards only after the
        // backend's answer arrives.
        assertTrue(runner.runUntil(() -> home.findViewById(R.id.discount_hot_rv) != null
                && ((RecyclerView) home.findViewById(R.id.discount_hot_rv)).getChildCount() == 10, 10000));
        RecyclerView hot = home.findViewById(R.id.discount_hot_rv);
        // The tab titles: the hot tab and three categories.
        assertTrue(AppRunner.texts(home).containsAll(Arrays.asList("热门", "食品", "家居", "数码")));
        // the most popular first, ten to a page; the price after the coupon is shown
        assertEquals(Arrays.asList("蓝牙耳机 降噪版", "抽纸 24包 整箱"), titles(hot).subList(0, 2));
        // The price after the coupon, shown with two decimals.
        assertEquals("159.00", ((TextView) hot.getChildAt(0).findViewById(R.id.discount_price)).getText().toString());
        // a tap opens the coupon's goods page and counts the click
        hot.getChildAt(0).performClick();
        // The tap only asks for an activity; AppRunner's step opens it and makes it current.
        assertTrue(runner.runUntil(() -> runner.current() instanceof DiscountGoodsActivity, 10000));
        // The click is recorded asynchronously, so the backend's store is polled rather than read
        // once.
        assertTrue(runner.runUntil(() -> Backend.store.list("discount_clicks").size() == 1, 10000));
        runner.current().onBackPressed();
        // Lets step destroy the finishing goods screen, so home becomes current again.
        runner.run(100);

        // the food category's page lists only food, cheapest first after a tap on 价格
        View foodPage = page(1);
        RecyclerView food = foodPage.findViewById(R.id.discount_normal_rv);
        // The food page holds five coupons.
        assertTrue(runner.runUntil(() -> food.getChildCount() == 5, 10000));
        // The 价格 order button. The list reloads, so the check below waits for the new first title.
        foodPage.findViewById(R.id.order_price_ll).performClick();
        assertTrue(runner.runUntil(() -> "红枣枸杞茶 礼盒".equals(titles(food).get(0)), 10000));
        assertEquals("每日坚果礼盒 750g", titles(food).get(4));
    }

    @Test
    public void searchFindsCouponsByKeyword() {
        assertTrue(runner.runUntil(() -> home.findViewById(R.id.discount_home_search_ll) != null, 10000));
        home.findViewById(R.id.discount_home_search_ll).performClick();
        // run returns whatever is current once the started search activity has been opened.
        Activity search = runner.run(200);
        assertTrue(search instanceof DiscountSearchActivity);
        // Waits until the search screen's suggested keywords have loaded.
        assertTrue(runner.runUntil(() -> AppRunner.texts(search).contains("耳机"), 10000));

        ((EditText) search.findViewById(R.id.discount_search_et)).setText("坚果");
        // Submits the keyword typed above.
        search.findViewById(R.id.discount_search_tv).performClick();
        RecyclerView results = search.findViewById(R.id.discount_search_result_rv);
        // isShown holds only once the results list is visible after the search, not while the
        // screen still shows its keywords.
        assertTrue(runner.runUntil(() -> results.isShown() && results.getChildCount() == 2, 10000));
        List<String> found = titles(results);
        // Sorted because the test checks which coupons match, not their order.
        Collections.sort(found);
        assertEquals(Arrays.asList("原味坚果仁 500g", "每日坚果礼盒 750g"), found);
        // The submitted keyword is saved once to the search history.
        assertEquals(Collections.singletonList("坚果"), DiscountShared.getDiscountHistoryList(search));
    }
}
