/*
 * Runs the emoticon keyboard under Robolectric in an activity that holds a comment box above the
 * panel's container. setUp builds the converter with two resolver factories and builds the
 * keyboard with two seven-column page sets. The keyboard's listener writes taps into the box or
 * deletes from it. The tests drive the keyboard's states (as asserted: 100 closed, 101 emoticons,
 * 102 soft keyboard), insertion at the cursor, tab switching, deletion and the display of tags as
 * images.
 */
package cn.bravanex.chatkeyboard.lib;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The emoticon keyboard of the photo comments box, set up as that
 * screen sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class KbTest {

    private EditText etInput;
    private LinearLayout emojiContent;
    private XEmoticon xEmoticon;
    private Kb mKb;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        etInput = new EditText(activity);
        emojiContent = new LinearLayout(activity);
        root.addView(etInput);
        root.addView(emojiContent);
        activity.setContentView(root);

        // Resolvers for both emoticon sets, so tags from either set can be inserted and displayed.
        xEmoticon = (new XEmoticon.Builder()).addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
        ArrayList<Emoticon> defEmoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticons = XlhEmoticonUtils.getEmoticonList();
        PageSet defPageSet = (new PageSet.Builder()).setColumn(7).setEmoticons(defEmoticons)
                .setIcon(cn.bravanex.emoticons.def.R.mipmap.d_weixiao).build();
        PageSet xlhPageSet = (new PageSet.Builder()).setColumn(7).setEmoticons(xlhEmoticons)
                .setIcon(cn.bravanex.emoticions.xlh.R.mipmap.lxh_xiaohaha).build();
        // with(emojiContent) puts the keyboard into that container; the tests reach its grid and
        // tab bar through the container's first child.
        mKb = (new Kb.Builder(activity))
                .addPageSet(defPageSet)
                .addPageSet(xlhPageSet)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int actionType, final int pageIndex) {
                        // Inserts at the box's current cursor, which is why the test places the
                        // selection before tapping.
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String type) {
                        if ("DELETE_OPERATION".equals(type)) {
                            // Only the delete operation is handled; any other operation type
                            // leaves the box untouched.
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(emojiContent)
                .build();
    }

    @Test
    public void tappedEmoticonGoesIntoTheCommentBox() {
        // Starts at 100 with nothing open; showKb moves to 101 and makes the container visible.
        assertEquals(100, mKb.getKbState());
        mKb.showKb();
        assertEquals(101, mKb.getKbState());
        assertEquals(View.VISIBLE, emojiContent.getVisibility());

        etInput.setText("好");
        // Puts the cursor after the single character, so the emoticon lands at index 1, which the
        // span-start check below confirms.
        etInput.setSelection(1);
        RecyclerView grid = layoutGrid();
        // The first item of the first set is expected to insert [微笑] as one ImageSpan over its own
        // text.
        grid.getChildAt(0).performClick();

        Editable text = etInput.getText();
        assertEquals("好[微笑]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));

        // the second tab shows the other set; its first emoticon goes in at the cursor
        LinearLayout tabs = (LinearLayout) ((ViewGroup) emojiContent.getChildAt(0)).getChildAt(1);
        // Tab index 1 is the second page set. The grid is laid out again so that it holds that
        // set's items.
        tabs.getChildAt(1).performClick();
        layoutGrid().getChildAt(0).performClick();
        assertEquals("好[微笑][悲催]", etInput.getText().toString());

        // the delete key takes whole emoticons, then single characters
        View delete = tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("删除", ((TextView) delete).getText().toString());
        // The first press removes the whole [悲催] tag, not just its last character.
        delete.performClick();
        assertEquals("好[微笑]", etInput.getText().toString());
        delete.performClick();
        // Of these two presses, one removes [微笑] whole and the other removes the single 好, leaving
        // the box empty.
        delete.performClick();
        assertEquals("", etInput.getText().toString());
    }

    @Test
    public void switchesBetweenEmoticonsAndTheSoftKeyboard() {
        mKb.openSoftKeyboard(etInput);
        // Opening the soft keyboard moves to 102 and hides the emoticon container.
        assertEquals(102, mKb.getKbState());
        assertEquals(View.GONE, emojiContent.getVisibility());
        mKb.closeSoftKeyboard();
        // Closing the soft keyboard lands in 101, not 100. Back then closes to 100 and reports the
        // press handled; a second back is not consumed.
        assertEquals(101, mKb.getKbState());
        assertTrue(mKb.onBackPressed());
        assertEquals(100, mKb.getKbState());
        assertFalse(mKb.onBackPressed());
    }

    @Test
    public void commentsShowKnownTagsAsImages() {
        TextView view = new TextView(etInput.getContext());
        // Only the known tag gets an ImageSpan; the unknown bracketed text stays plain, and the
        // characters themselves are unchanged.
        xEmoticon.displayEmoticon(view, "[笑哈哈]不错[没有这个]");
        CharSequence shown = view.getText();
        ImageSpan[] spans = ((android.text.Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals("[笑哈哈]不错[没有这个]", shown.toString());
    }

    private RecyclerView layoutGrid() {
        // The panel's first child holds the grid at index 0 and the tab bar at index 1. Measuring
        // and laying out at 720×600 makes the RecyclerView create its item views, so getChildAt(0)
        // is the first emoticon.
        RecyclerView grid = (RecyclerView) ((ViewGroup) emojiContent.getChildAt(0)).getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 600);
        return grid;
    }
}
