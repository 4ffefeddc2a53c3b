/*
 * Implementers get each forwarded push payload as a Bundle.
 */
package com.pelnelix.ventures.push;

import android.os.Bundle;

/**
 * 推送消息的观察者，由 TMPushReceiver 转发推送内容
 */
public interface IPushReceiverObserver {
    void receivePushMessage(Bundle bundle);
}
