/*
 * One special column as a plain holder of public fields.
 */
package org.quavetor.app.model;

/**
 * 报料专栏
 */
public class SpecialColumn {
    public int id;
    public String title;
    public String short_title;
    public String logo;
    public String intro;
}
