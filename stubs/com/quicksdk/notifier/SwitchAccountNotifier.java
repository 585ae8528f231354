/*
 * Stand-in for the channel SDK's SwitchAccountNotifier (a sign-in and payment service that no registry serves).
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String extension);

    void onCancel();
}
