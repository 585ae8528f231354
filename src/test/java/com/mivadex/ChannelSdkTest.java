/*
 * Drives the sign-in, role, payment and account-screen paths between the game bridge and the
 * channel SDK classes that MainActivity registers notifiers with. Each test launches its own
 * activity, calls an interface through Host, and then reads the bridge answers or the "QuickSdk"
 * log. Login is checked both after an init that runs at launch and during the retry loop that runs
 * while the permissions are missing. The SDK's own screens are played by firing the notifiers that
 * MainActivity handed to QuickSDK.
 */
package com.mivadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * The closing brace is left off so that each test can append either more fields and a brace or
     * the brace alone. This role has no partyRoleName.
     */
    private static final String ROLE = "{\"uid\":\"s1\",\"serverName\":\"East\",\"userRoleName\":\"Hero\",\"userRoleId\":\"r9\","
            + "\"userRoleLevel\":\"12\",\"vipLevel\":\"3\",\"userRoleBalance\":\"500\",\"roleCreateTime\":\"1597622400\"";
    /**
     * The order JSON extends the role fields with goodsId, goodsName, cpOrderNo, count and amount,
     * which QuickSdk_Pay maps onto the SDK order.
     */
    private static final String ORDER = "{\"uid\":\"s1\",\"userServer\":\"East\",\"userRoleName\":\"Hero\",\"userRoleId\":\"r9\","
            + "\"userLevel\":\"12\",\"userVip\":\"3\",\"diamond\":\"500\",\"roleCreateTime\":\"1597622400\",\"goodsId\":\"g1\","
            + "\"goodsName\":\"60 gems\",\"cpOrderNo\":\"order-1\",\"count\":\"60\",\"amount\":\"6\"}";

    /**
     * A login answer is "SdkToJs_login " followed by JSON with msgType "login" and a non-empty
     * UserID, UserName and Token. The call must produce exactly one answer.
     */
    private static void assertLogin(List<String> answers) throws Exception {
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("SdkToJs_login {"));
        JSONObject login = new JSONObject(answers.get(0).substring("SdkToJs_login ".length()));
        assertEquals("login", login.getString("msgType"));
        assertFalse(login.getString("UserID").isEmpty() || login.getString("UserName").isEmpty() || login.getString("Token").isEmpty());
    }

    @Test
    public void loginAfterInitAnswersTheSignedInUser() throws Exception {
        MainActivity activity = Host.launch(true, true).get();

        assertLogin(Host.call(activity, "QuickSdk_Login", ""));
    }

    @Test
    public void loginBeforeInitRetriesUntilThePermissionsAreGranted() throws Exception {
        // With the permissions withheld, the SDK is not initialised at launch, so the login
        // request has to wait.
        MainActivity activity = Host.launch(true, false).get();
        // The threads are captured before the call so that settle later waits only on the threads
        // the app starts for this login.
        HashSet<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
        Host.runtime(activity).callFromGame("QuickSdk_Login", "");
        // The 2.5 s pause gives the retry loop time to log its marker under "quick_登录" at least
        // once.
        Thread.sleep(2500);
        assertTrue("retried", Host.log("quick_登录").contains("3333333333333"));
        // No login answer is sent while the SDK is still uninitialised.
        assertEquals(Arrays.asList(), Host.runtime(activity).getAnswersToGame());

        // Granting both SDK permissions under request code 1 triggers the SDK init, which reports
        // success straight away.
        activity.onRequestPermissionsResult(1, Host.SDK_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.log("MainActivity").contains("Get message: sdk 初始化 成功"));
        // settle blocks until the retrying thread ends, and only then is the login answer in
        // place.
        Host.settle(running);
        assertLogin(Host.runtime(activity).getAnswersToGame());
    }

    @Test
    public void setUserInfoHandsTheRoleToTheSdkOnlyWhenItIsWhole() {
        MainActivity activity = Host.launch(true, true).get();

        // The role is logged only when partyRoleName is also present. The expected prefix shows
        // the key mapping: uid becomes serverID, userRoleName becomes gameRoleName, userRoleLevel
        // becomes gameUserLevel and userRoleBalance becomes gameBalance.
        Host.call(activity, "QuickSdk_SetUserInfo", ROLE + ",\"partyRoleName\":\"Leader\"}");
        List<String> sdk = Host.log("QuickSdk");
        String role = sdk.get(sdk.size() - 1);
        assertTrue(role, role.startsWith("role updated {serverID=s1, serverName=East, gameRoleName=Hero, gameRoleID=r9, "
                + "gameUserLevel=12, vipLevel=3, gameBalance=500, "));
        assertTrue(role, role.contains("partyRoleName=Leader"));

        // Without partyRoleName, the SDK receives nothing and the log stays exactly as it was.
        Host.call(activity, "QuickSdk_SetUserInfo", ROLE + "}");
        assertEquals(sdk, Host.log("QuickSdk"));
    }

    @Test
    public void payAnswersUnpaidUnlessTheSdkPaid() {
        MainActivity activity = Host.launch(true, true).get();

        // Payment here answers unpaid by default, and the app turns that into Tips_fail.
        assertEquals(Arrays.asList("SdkToJs Tips_fail"), Host.call(activity, "QuickSdk_Pay", ORDER));
        // The flag covers only the next pay call, and getAndSet clears it.
        Payment.getInstance().markNextOrderPaid();
        assertEquals(Arrays.asList("SdkToJs Tips_suc"), Host.call(activity, "QuickSdk_Pay", ORDER));
        // Every pay call writes a "pay …" line as the last QuickSdk entry, so the latest entry is
        // this order.
        String pay = Host.log("QuickSdk").get(Host.log("QuickSdk").size() - 1);
        assertTrue(pay, pay.startsWith("pay {goodsID=g1, goodsName=60 gems, cpOrderID=order-1, count=60, amount=6, "));

        // Truncated JSON, and a role that has no order fields, both produce no answer. The
        // unchanged last log entry then proves that pay was never called.
        assertEquals(Arrays.asList(), Host.call(activity, "QuickSdk_Pay", "{\"uid\":"));
        assertEquals(Arrays.asList(), Host.call(activity, "QuickSdk_Pay", ROLE + "}"));
        assertEquals(pay, Host.log("QuickSdk").get(Host.log("QuickSdk").size() - 1));
    }

    @Test
    public void sdkScreensRestartTheGameOrFinishTheActivity() {
        MainActivity activity = Host.launch(true, true).get();
        QuickSDK sdk = QuickSDK.getInstance();

        // A logout success and a switch-account success each answer "restartApp " with an empty
        // message. A logout failure and a switch-account cancel answer nothing.
        sdk.getLogoutNotifier().onSuccess();
        sdk.getSwitchAccountNotifier().onSuccess(new UserInfo("guest9", "Guest 9", "t"));
        sdk.getLogoutNotifier().onFailed("no network", "");
        sdk.getSwitchAccountNotifier().onCancel();
        assertEquals(Arrays.asList("restartApp ", "restartApp "), Host.runtime(activity).getAnswersToGame());
        assertFalse(activity.isFinishing());
        // Only the exit notifier's success finishes the activity.
        sdk.getExitNotifier().onSuccess();
        assertTrue(activity.isFinishing());
    }
}
