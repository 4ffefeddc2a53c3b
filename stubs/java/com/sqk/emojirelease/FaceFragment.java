// Stand-in for emojirelease (com.sqk.emojirelease): an emoji panel, a grid of emoji with a delete
// key, that reports which was tapped.
package com.sqk.emojirelease;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

public class FaceFragment extends Fragment {
    private static final int COLUMNS = 7;

    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);
    }

    private OnEmojiClickListener mListener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    public void setListener(OnEmojiClickListener listener) {
        mListener = listener;
    }

    private TextView key(String text) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextSize(22);
        key.setGravity(Gravity.CENTER);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        key.setPadding(pad, pad, pad, pad);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        key.setLayoutParams(lp);
        return key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        for (final Emoji emoji : EmojiUtil.getEmojiList()) {
            TextView key = key(emoji.getGlyph());
            key.setContentDescription(emoji.getContent());
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEmojiClick(emoji);
                    }
                }
            });
            grid.addView(key);
        }
        TextView delete = key("\u232B");
        delete.setContentDescription("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmojiDelete();
                }
            }
        });
        grid.addView(delete);
        return grid;
    }
}
