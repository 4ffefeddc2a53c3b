/*
 * Pairs a category's numeric id with its name.
 */
package org.quavetor.app.model;

/**
 * 报料分类
 */
public class Category {
    public int id;
    public String name;
}
