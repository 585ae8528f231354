/*
 * Stand-in for the channel SDK's PayNotifier (a sign-in and payment service that no registry serves).
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String message, String extension, String revOrderNumber);

    void onCancel(String message);

    void onFailed(String message, String extension, String revOrderNumber);
}
