/*
 * Stand-in for the Egret runtime's player interface (part of the engine, which can't be had here).
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
