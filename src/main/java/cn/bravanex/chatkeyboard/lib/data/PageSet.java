/*
 * Holds one keyboard page: its list of emoticons, its grid column count and the resource id of its
 * tab icon, all fixed at build time through the Builder.
 */
package cn.bravanex.chatkeyboard.lib.data;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * One emoticon set of the keyboard: its emoticons, the number of columns they are laid out in
 * and the icon of its tab.
 */
public class PageSet {
    private final int column;
    private final ArrayList<Emoticon> emoticons;
    private final int icon;

    private PageSet(Builder builder) {
        column = builder.column;
        // Keeps the list that was passed to setEmoticons; getEmoticons returns that same list, not
        // a copy.
        emoticons = builder.emoticons;
        icon = builder.icon;
    }

    public int getColumn() {
        return column;
    }

    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    public int getIcon() {
        return icon;
    }

    public static class Builder {
        /**
         * Used when setColumn is never called; Kb treats values below 1 as one column.
         */
        private int column = 7;
        private ArrayList<Emoticon> emoticons = new ArrayList<>();
        private int icon;

        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }

        public Builder setEmoticons(ArrayList<Emoticon> emoticons) {
            this.emoticons = emoticons;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PageSet build() {
            return new PageSet(this);
        }
    }
}
