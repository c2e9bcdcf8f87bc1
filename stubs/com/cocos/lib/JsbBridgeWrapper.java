// Stand-in for the game engine's script bridge. The script's side sends an event with
// dispatchEventToNative, which runs the listeners registered for it; what Java sends back with
// dispatchEventToScript is printed as "script <- event payload" and kept in order in toScript for
// the script's side to read.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    /** Each event sent to the script, as {event, payload}; payload is null for a bare event. */
    public final List<String[]> toScript = Collections.synchronizedList(new ArrayList<>());

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void dispatchEventToNative(String eventName, String arg) {
        List<OnScriptEventListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(eventName, Collections.emptyList()));
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(arg);
        }
    }

    public void dispatchEventToScript(String eventName) {
        dispatchEventToScript(eventName, null);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        System.out.println("script <- " + eventName + (arg == null ? "" : " " + arg));
        toScript.add(new String[]{eventName, arg});
    }
}
