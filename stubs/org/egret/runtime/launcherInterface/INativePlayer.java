/*
 * Stand-in for the Egret game runtime's player interface, which no registry serves:
 * only the bridge callback type that the app implements.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** What the app registers under a name for the game to call with one string. */
    interface INativeInterface {
        void callback(String message);
    }
}
