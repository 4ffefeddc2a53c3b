/*
 * Drives the OCR fragment inside a bare AppCompatActivity host. The test picks a recognition type,
 * types a text, saves it, and opens the history through the history button. It then builds the
 * history screen from the intent that button recorded and checks that its list holds exactly one
 * row, carrying the chosen type label and the typed text.
 */
package com.pelnelix.ventures.tm_ocr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_ocr.view.TMOCRFragment;
import com.pelnelix.ventures.tm_ocr.view.TMOCRHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recognised (and corrected) text is saved from the OCR screen with its type, and the history
 * screen lists it from the greenDAO store.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRHistoryTest {

    @Test
    public void savedEntryIsListedInTheHistory() {
        // Both colours are stored before the fragment is added, because commitNow builds its view
        // at once and anything that view reads at creation must already be in place.
        TMSharedPUtil.saveTMThemeColor(RuntimeEnvironment.getApplication(), "#1E88E5");
        TMSharedPUtil.saveTMNightThemeColor(RuntimeEnvironment.getApplication(), "#333333");
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        TMOCRFragment.setAKSK("test-ak", null);
        // setAKSK is static and is called before the fragment exists, so the fragment can see it
        // once it is created.
        TMOCRFragment fragment = new TMOCRFragment();
        // commitNow runs the transaction synchronously; with commit() the view fetched next would
        // still be null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The third child of type_ll is the option whose label the history row must later show as
        // 身份证.
        View root = fragment.getView();
        ((LinearLayout) root.findViewById(R.id.type_ll)).getChildAt(2).performClick();
        ((EditText) root.findViewById(R.id.content_et)).setText("姓名 张三");
        root.findViewById(R.id.save_btn).performClick();
        // Robolectric records the activity the button starts instead of launching it;
        // getNextStartedActivity reads that intent back below.
        root.findViewById(R.id.history_btn).performClick();

        TMOCRHistoryActivity history = Robolectric.buildActivity(TMOCRHistoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView historyLv = history.findViewById(R.id.history_lv);
        // The count is exactly 1, so the store must hold no earlier entry when this test runs.
        assertEquals(1, historyLv.getAdapter().getItemCount());
        // The list is never laid out, so no rows exist; a holder of view type 0 is created and
        // bound by hand for position 0 to read its texts.
        RecyclerView.ViewHolder row = historyLv.getAdapter().createViewHolder(historyLv, 0);
        historyLv.getAdapter().bindViewHolder(row, 0);
        assertEquals("身份证", ((TextView) row.itemView.findViewById(R.id.type_tv)).getText().toString());
        assertEquals("姓名 张三", ((TextView) row.itemView.findViewById(R.id.content_tv)).getText().toString());
    }
}
