/*
 * Stand-in for the channel SDK's payment service (a sign-in and payment service that no registry serves).
 * No order is ever charged: each answers unpaid through the pay notifier, unless a test's own call
 * to markNextOrderPaid made the next one paid.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class Payment {
    private static final String TAG = "QuickSdk";
    private static final Payment INSTANCE = new Payment();
    private final AtomicBoolean nextOrderPaid = new AtomicBoolean();

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** For tests alone: the next order answers paid. */
    public void markNextOrderPaid() {
        nextOrderPaid.set(true);
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.i(TAG, "pay " + order + " for " + role);
        if (nextOrderPaid.getAndSet(false)) {
            QuickSDK.getInstance().getPayNotifier().onSuccess(order.getCpOrderID(), "", UUID.randomUUID().toString());
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed("unpaid", order.getCpOrderID(), "");
        }
    }
}
