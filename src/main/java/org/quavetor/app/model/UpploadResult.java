package org.quavetor.app.model;

/**
 * 附件上传结果：附件 id 与地址
 */
public class UpploadResult {
    public String att_id;
    public String path;
}
