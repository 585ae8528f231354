/*
 * Stand-in for the Egret native game runtime (an engine and renderer that no registry serves).
 * It keeps the configuration and the game's URL, makes a plain root layout, loads and draws
 * nothing, and keeps the bridge: the app's interfaces by name and every answer the app sends
 * to the game, which the start and the tests read.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private static final int GL_ES_VERSION_2_0 = 0x20000;

    public final Config config = new Config();
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private final List<String> answersToGame = new ArrayList<>();
    private String gameUrl;
    private FrameLayout rootFrameLayout;
    private boolean paused;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= GL_ES_VERSION_2_0;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootFrameLayout = new FrameLayout(activity);
        Log.i(TAG, "game " + url + ", preload path " + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "game paused");
    }

    public void resume() {
        paused = false;
        Log.i(TAG, "game resumed");
    }

    public boolean isPaused() {
        return paused;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** A call from the app to the game; the app's download threads call it too. */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game: " + name + " " + message);
        synchronized (answersToGame) {
            answersToGame.add(name + " " + message);
        }
    }

    /** The answers the app has sent to the game, in order, each as "NAME MESSAGE". */
    public List<String> getAnswersToGame() {
        synchronized (answersToGame) {
            return new ArrayList<>(answersToGame);
        }
    }

    /** The game's side: calls the interface that the app registered under the name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            Log.w(TAG, "the app registered no interface " + name);
            return;
        }
        nativeInterface.callback(message);
    }
}
