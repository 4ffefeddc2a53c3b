package com.ixnevex.fc.android.elive.pojo

/**
 * The room's welcome text, shown first among the comments.
 */
class MsgGreet(val content: String?)
