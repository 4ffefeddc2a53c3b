/*
 * Fetched config; AppCache copies it into AppCookie, and only showHandleStatus 1 turns the flag
 * on.
 */
package org.quavetor.app.model;

/**
 * 报料配置：发布按钮图标、发布须知、视频大小上限（M）、是否显示处理状态、各操作所得积分
 */
public class ConfigResult {
    public String pushBtnIcon;
    public String notice;
    public int videoSize;
    public int showHandleStatus;
    public int likePoints;
    public int sharePoints;
    public int commentPoints;
}
