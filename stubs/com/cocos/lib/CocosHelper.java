// Stand-in for the game engine's helper: there is no separate game thread here, so a task for the
// game thread runs at once on the caller's thread.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
