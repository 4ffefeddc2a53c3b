/*
 * Wraps one page of items of any type T with the total count.
 */
package org.quavetor.app.model;

import java.util.List;

/**
 * 分页应答：本页数据与总数
 */
public class PageResult<T> {
    public List<T> data;
    public int total;
}
