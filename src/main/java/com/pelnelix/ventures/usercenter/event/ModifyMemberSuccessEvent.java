package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息变化（登录、退出、资料修改）：收到后重新显示会员信息；
 * getMemberNewMessage 为 true 时要求重新向服务器取会员信息
 */
public class ModifyMemberSuccessEvent {

    private boolean getMemberNewMessage;

    public boolean isGetMemberNewMessage() {
        return getMemberNewMessage;
    }

    public void setGetMemberNewMessage(boolean getMemberNewMessage) {
        this.getMemberNewMessage = getMemberNewMessage;
    }
}
