// Stand-in for emojirelease (com.sqk.emojirelease): the emoji set, and showing text with its
// tokens drawn as emoji.
package com.sqk.emojirelease;

import android.content.Context;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EmojiUtil {
    private static final String[][] TABLE = {
            {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[哭]", "\uD83D\uDE2D"}, {"[生气]", "\uD83D\uDE20"},
            {"[惊讶]", "\uD83D\uDE2E"}, {"[害羞]", "\uD83D\uDE0A"}, {"[眨眼]", "\uD83D\uDE09"}, {"[馋]", "\uD83D\uDE0B"},
            {"[酷]", "\uD83D\uDE0E"}, {"[睡]", "\uD83D\uDE34"}, {"[汗]", "\uD83D\uDE05"}, {"[亲亲]", "\uD83D\uDE18"},
            {"[爱心]", "\u2764"}, {"[赞]", "\uD83D\uDC4D"}, {"[鼓掌]", "\uD83D\uDC4F"}, {"[玫瑰]", "\uD83C\uDF39"},
            {"[太阳]", "\u2600"}, {"[月亮]", "\uD83C\uDF19"}, {"[礼物]", "\uD83C\uDF81"}, {"[蛋糕]", "\uD83C\uDF82"},
    };
    private static final List<Emoji> ALL = new ArrayList<>();

    static {
        for (String[] row : TABLE) {
            ALL.add(new Emoji(row[0], row[1]));
        }
    }

    public static List<Emoji> getEmojiList() {
        return Collections.unmodifiableList(ALL);
    }

    /** Shows the text with every known token replaced by its emoji; other text stays as it is. */
    public static void handlerEmojiText(TextView textView, String content, Context context) throws IOException {
        String text = content == null ? "" : content;
        for (Emoji emoji : ALL) {
            text = text.replace(emoji.getContent(), emoji.getGlyph());
        }
        textView.setText(text);
    }
}
