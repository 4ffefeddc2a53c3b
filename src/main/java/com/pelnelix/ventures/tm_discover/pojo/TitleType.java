/*
 * Holds one list title row: its text, whether it is centred and whether it has a clear button.
 */
package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 列表中的标题行
 */
public class TitleType {
    public String title;
    /** 居中标题 */
    public boolean isCenter;
    /** 带清除按钮的标题 */
    public boolean haveClear;
}
