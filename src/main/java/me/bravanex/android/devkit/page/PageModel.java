package me.bravanex.android.devkit.page;

import java.util.List;

/**
 * One loaded page for PageHelper: its items (null means the load failed) and the total that
 * PageHelper turns into a page count.
 */
public class PageModel<T> {
    public List<T> data;
    public int total;
}
