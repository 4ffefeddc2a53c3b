/*
 * Orders Sortable items by their letter string. Equal letters compare as equal, "#" always sorts
 * after any other value, and everything else uses natural String order. A null letter on the first
 * item throws at equals.
 */
package com.pelnelix.ventures.express.utils;

import java.util.Comparator;

/**
 * 按首字母排序，"#"（不以字母开头的）排在最后
 */
public class PinyinComparator implements Comparator<PinyinComparator.Sortable> {

    /**
     * 列表项的首字母
     */
    public interface Sortable {
        String getSortLetters();
    }

    @Override
    public int compare(Sortable o1, Sortable o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        } else if ("#".equals(l1)) {
            return 1;
        } else if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
