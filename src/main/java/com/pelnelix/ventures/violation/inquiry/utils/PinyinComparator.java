package com.pelnelix.ventures.violation.inquiry.utils;

/**
 * 与快递查询共用的首字母排序
 */
public class PinyinComparator extends com.pelnelix.ventures.express.utils.PinyinComparator {
}
