package org.quavetor.app.event

/** 报料编辑成功 */
class EditDynamicSuccessEvent(val newsId: String)
