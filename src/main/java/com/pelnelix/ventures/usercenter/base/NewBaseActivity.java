package com.pelnelix.ventures.usercenter.base;

/**
 * 用户中心较新页面（地址、实名认证）的基类：沿用 UCBaseActivity 的主题色、标题栏着色和返回处理
 */
public class NewBaseActivity extends UCBaseActivity {
}
