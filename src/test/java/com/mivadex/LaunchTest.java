/*
 * Checks what MainActivity does on launch and over its lifecycle. The first test covers the
 * runtime's preload path and game URL, the content view and the storage permission request. The
 * second covers the refusal on devices without OpenGL ES 2.0, and the third the exit dialog on the
 * back key. The last checks that each lifecycle callback reaches the runtime, the channel SDK and
 * the analytics session log, in order. Every test starts the activity through Host.launch, which
 * decides the device's GL version and whether the permissions are granted.
 */
package com.mivadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchConfiguresTheRuntimeLoadsTheGameAndAsksForStorage() {
        // Launched without the permissions, the activity must ask for storage and hold off the SDK
        // init.
        MainActivity activity = Host.launch(true, false).get();
        EgretNativeAndroid runtime = Host.runtime(activity);

        assertEquals("/sdcard/egretGameZS_22/.game/20200817/", runtime.config.preloadPath);
        assertEquals("https://tool.egret-labs.org/Weiduan/game/index.html", runtime.getGameUrl());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The runtime's root layout is the first child of the content view, which means it is the
        // activity's content.
        assertSame(runtime.getRootFrameLayout(), content.getChildAt(0));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.EXTERNAL_STORAGE_REQ_CODE, asked.requestCode);
        // Only WRITE_EXTERNAL_STORAGE is requested, under EXTERNAL_STORAGE_REQ_CODE.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertFalse("no SDK init before the permissions", Host.log("QuickSdk").stream().anyMatch(m -> m.startsWith("init")));
    }

    @Test
    public void withoutOpenGlEs20OnlyTheToastShows() {
        // Host reports a GL version below 2.0, so the activity only shows the toast: it loads no
        // game, answers no bridge call, and neither initialises nor forwards onCreate to the SDK.
        MainActivity activity = Host.launch(false, true).get();

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(Host.runtime(activity).getGameUrl());
        assertEquals(Arrays.asList(), Host.call(activity, "isApp", ""));
        assertFalse(Host.log("QuickSdk").stream().anyMatch(m -> m.startsWith("init") || m.startsWith("onCreate")));
    }

    @Test
    public void backKeyAsksBeforeTheProcessEnds() {
        MainActivity activity = Host.launch(true, true).get();

        // The back key opens a confirm dialog instead of leaving straight away.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's follow-up work is posted to the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancelling only closes the dialog; the process keeps running.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A second back press opens a new dialog, and confirming it kills the app's own process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheRuntimeTheSdkAndAnalytics() {
        ActivityController<MainActivity> controller = Host.launch(true, true);
        EgretNativeAndroid runtime = Host.runtime(controller.get());

        // Pause and resume reach the runtime, whose paused flag follows them.
        controller.pause();
        assertTrue(runtime.isPaused());
        controller.resume();
        assertFalse(runtime.isPaused());
        // Walks the rest of the lifecycle: restart, a new intent, an activity result, then pause,
        // stop and destroy.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        shadowOf(controller.get()).callOnActivityResult(7, 1, new Intent("picked"));
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("session start MainActivity", "session end MainActivity",
                "session start MainActivity", "session end MainActivity",
                "session start MainActivity", "session end MainActivity"), Host.log("MobclickAgent"));
        // The SDK init comes first, because the permissions were granted at launch. It is followed
        // by every lifecycle call in order, with the intent and the result handed on unchanged.
        assertEquals(Arrays.asList("init YOUR_QUICKSDK_PRODUCT_CODE for MainActivity", "onCreate MainActivity",
                "onStart MainActivity", "onResume MainActivity", "onPause MainActivity", "onResume MainActivity",
                "onPause MainActivity", "onStop MainActivity", "onRestart MainActivity", "onStart MainActivity",
                "onResume MainActivity", "onNewIntent Intent { act=again }", "onActivityResult 7 1 Intent { act=picked }",
                "onPause MainActivity", "onStop MainActivity", "onDestroy MainActivity"), Host.log("QuickSdk"));
    }
}
