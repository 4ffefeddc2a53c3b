/*
 * Formats one comment line in a TextView: EmojiUtil renders the content first, and the names are
 * then placed in front of it.
 */
package org.quavetor.app.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sqk.emojirelease.EmojiUtil;

import java.io.IOException;

/**
 * 动态里的一条评论：“发送人 评论/回复 接收人: 内容”，两个人名着色，内容中的表情按 EmojiUtil 显示
 */
public class EmojiUtil2 {

    public static void handlerText(TextView textView, String content, Context context, String sender, String type,
                                   String receiver) throws IOException {
        EmojiUtil.handlerEmojiText(textView, content, context);
        // The emoji-rendered content is read back from the view, so its spans survive when it is
        // appended after the names.
        CharSequence shown = textView.getText();
        SpannableStringBuilder text = new SpannableStringBuilder();
        int nameColor = Color.rgb(0x71, 0x84, 0xA3);
        // A null sender becomes an empty string; type is added uncoloured between the two names.
        text.append(sender == null ? "" : sender, new ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(type);
        text.append(receiver, new ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(shown);
        textView.setText(text);
    }
}
