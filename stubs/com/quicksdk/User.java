/*
 * Stand-in for the channel SDK's user service (a sign-in and payment service that no registry serves).
 * login signs in a guest that it makes up; the role that the game reports is kept and logged.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class User {
    private static final String TAG = "QuickSdk";
    private static final User INSTANCE = new User();
    private final AtomicInteger guests = new AtomicInteger();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        int guest = guests.incrementAndGet();
        UserInfo user = new UserInfo("guest" + guest, "Guest " + guest, UUID.randomUUID().toString());
        Log.i(TAG, "login " + user.getUID());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(user);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean create) {
        Log.i(TAG, "role " + (create ? "created " : "updated ") + role);
    }
}
