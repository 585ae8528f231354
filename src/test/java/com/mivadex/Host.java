package com.mivadex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The host's part: the device, the launcher and the game's side of the bridge, for the start and the tests. */
final class Host {
    static final String[] SDK_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Host() {
    }

    /** Starts MainActivity as the launcher does, on a device with or without OpenGL ES 2.0 and the permissions. */
    static ActivityController<MainActivity> launch(boolean glEs20, boolean permissionsGranted) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo device = new ConfigurationInfo();
        device.reqGlEsVersion = glEs20 ? 0x20000 : 0x10001;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(device);
        if (permissionsGranted) {
            shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static EgretNativeAndroid runtime(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** What was logged under the tag, in order. */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The game calls the app's interface NAME with MESSAGE; then the app's work runs out. Returns the new answers. */
    static List<String> call(MainActivity activity, String name, String message) {
        EgretNativeAndroid runtime = runtime(activity);
        int before = runtime.getAnswersToGame().size();
        Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
        runtime.callFromGame(name, message);
        settle(running);
        List<String> answers = runtime.getAnswersToGame();
        return answers.subList(before, answers.size());
    }

    /** Runs the main looper until no thread that the app started since {@code running} is alive, a minute at most. */
    static void settle(Set<Thread> running) {
        long deadline = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && !t.isDaemon() && !running.contains(t))) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
