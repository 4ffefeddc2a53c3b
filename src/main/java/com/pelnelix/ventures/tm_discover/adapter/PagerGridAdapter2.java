package com.pelnelix.ventures.tm_discover.adapter;

/**
 * 页面顶部的分页宫格（两行四列）中的服务，与板块内的分页宫格相同
 */
public class PagerGridAdapter2 extends PagerGridAdapter {
}
