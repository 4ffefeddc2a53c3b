/*
 * Carries one flag that tells receivers whether member data has just been reloaded.
 */
package com.pelnelix.ventures.usercenter.event;

/**
 * 会员信息变化（登录、退出、资料修改）：收到后重新显示会员信息。
 * getMemberNewMessage 为 true 表示会员信息刚取过（MemberInfo 已是新的），只需刷新积分等显示；
 * 为 false 时收到方自己再向服务器取一次
 */
public class ModifyMemberSuccessEvent {

    private boolean getMemberNewMessage;

    /**
     * The flag stays false, so receivers fetch member info themselves.
     */
    public ModifyMemberSuccessEvent() {
    }

    public ModifyMemberSuccessEvent(boolean getMemberNewMessage) {
        this.getMemberNewMessage = getMemberNewMessage;
    }

    public boolean isGetMemberNewMessage() {
        return getMemberNewMessage;
    }

    public void setGetMemberNewMessage(boolean getMemberNewMessage) {
        this.getMemberNewMessage = getMemberNewMessage;
    }
}
