/*
 * Stand-in for the channel SDK's ExitNotifier (a sign-in and payment service that no registry serves).
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String extension);
}
