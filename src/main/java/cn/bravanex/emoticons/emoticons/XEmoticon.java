/*
 * Turns emoticon tags into inline images by setting an ImageSpan over the tag text, which stays in
 * the text. parserContent finds the tags with a regular expression and asks each resolver in turn,
 * insert2View places a single tag at the cursor, and deleteEvent removes a whole tag at once when
 * the cursor sits just after its image. Images are sized to the font height of the view's paint.
 */
package cn.bravanex.emoticons.emoticons;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoticon tags in text as their images, asking the resolvers in the order they were added.
 */
public class XEmoticon {

    /**
     * Matches a bracket, one or more characters that are neither bracket, then a closing bracket;
     * "[]" does not match, and in "[a[b]" only "[b]" matches.
     */
    private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    private final List<ResolverFactory> mFactories;

    private XEmoticon(List<ResolverFactory> factories) {
        mFactories = factories;
    }

    /**
     * Replaces the selection of the EditText (or inserts at its cursor) with the emoticon's tag,
     * shown as its image.
     */
    public void insert2View(EditText editText, Emoticon emoticon) {
        Editable editable = editText.getText();
        // The selection can run backwards, so min and max put the ends in order, and max with 0
        // turns a missing selection (-1) into position 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, emoticon.getText());
        // The image is a square as tall as the font, from ascent to descent.
        int size = fontHeight(editText.getPaint());
        Drawable drawable = drawable(editText.getContext(), emoticon.getResId(), size);
        if (drawable != null) {
            // Exclusive at both ends, so text typed right before or after the tag does not join
            // the image span.
            editable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
                    start + emoticon.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Puts the cursor right after the inserted tag.
        editText.setSelection(start + emoticon.getText().length());
    }

    /**
     * The delete key of the emoticon keyboard: removes the selection, or the emoticon or the one
     * character before the cursor.
     */
    public static void deleteEvent(EditText editText) {
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative value means the text has no cursor, so there is nothing to delete.
        if (start < 0 || end < 0) {
            return;
        }
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        // By default one character is deleted. An image span that ends exactly at the cursor
        // widens the range back to the span's start: with an image over positions 2 to 7 and the
        // cursor at 7, positions 2 to 7 are deleted; with the cursor at 5, that span ends at 7, so
        // only position 4 is deleted.
        int from = end - 1;
        ImageSpan[] spans = editable.getSpans(from, end, ImageSpan.class);
        for (ImageSpan span : spans) {
            if (editable.getSpanEnd(span) == end) {
                from = Math.min(from, editable.getSpanStart(span));
            }
        }
        editable.delete(from, end);
    }

    public void displayEmoticon(TextView textView, String content) {
        textView.setText(parserContent(textView.getContext(), content, fontHeight(textView.getPaint())));
    }

    /**
     * The content with every known tag drawn as its image, size pixels square.
     */
    public CharSequence parserContent(Context context, String content, int size) {
        // null content gives empty text.
        if (content == null) {
            return "";
        }
        SpannableString text = new SpannableString(content);
        Matcher matcher = TAG.matcher(content);
        while (matcher.find()) {
            // Tags that no resolver knows stay as plain text.
            int resId = resolve(matcher.group());
            if (resId != 0) {
                Drawable drawable = drawable(context, resId, size);
                if (drawable != null) {
                    text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                            matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return text;
    }

    /**
     * The first non-zero answer wins, so when two sets share a tag, the order of
     * addResolverFactory calls decides which image is used.
     */
    private int resolve(String tag) {
        for (ResolverFactory factory : mFactories) {
            int resId = factory.resolve(tag);
            if (resId != 0) {
                return resId;
            }
        }
        return 0;
    }

    private static Drawable drawable(Context context, int resId, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // An ImageSpan draws the drawable at its bounds, so the size is set here.
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    private static int fontHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    public static class Builder {
        private final List<ResolverFactory> mFactories = new ArrayList<>();

        public Builder addResolverFactory(ResolverFactory factory) {
            mFactories.add(factory);
            return this;
        }

        public XEmoticon build() {
            // The list is copied, so resolvers added to the builder after build do not reach this
            // instance.
            return new XEmoticon(new ArrayList<>(mFactories));
        }
    }
}
