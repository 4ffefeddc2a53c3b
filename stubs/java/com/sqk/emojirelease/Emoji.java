// Stand-in for emojirelease (com.sqk.emojirelease): one emoji, written in text as a bracketed
// token such as "[微笑]" and drawn as a Unicode emoji.
package com.sqk.emojirelease;

public class Emoji {
    private final String content;
    private final String glyph;

    public Emoji(String content, String glyph) {
        this.content = content;
        this.glyph = glyph;
    }

    /** The token that goes into the text. */
    public String getContent() {
        return content;
    }

    /** What the token is shown as. */
    public String getGlyph() {
        return glyph;
    }
}
