package com.cocos.game;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches AppActivity (with -Duri=... as the launch intent's data, if given), then plays
 * the script file given as -Dscript=... (default stubs/script.txt) as the game's script would:
 * "event NAME [payload]" sends a bridge event, "call CLASS METHOD [args...]" calls a public static
 * method and prints what it returns. Events that reach the script print as "script <- ...".
 * Left out of the default test run; it asserts nothing.
 */
public class GameStart extends StartedGame {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        start(System.getProperty("uri"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/script.txt")))) {
            String[] words = line.trim().split("\\s+", 2);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (words[0].equals("event")) {
                String[] event = words[1].split("\\s+", 2);
                send(event[0], event.length > 1 ? event[1] : "");
            } else if (words[0].equals("call")) {
                call(words[1].split("\\s+"));
            } else if (words[0].equals("wait")) {
                Thread.sleep(Long.parseLong(words[1]));
            }
            idle();
        }
        controller.pause().stop().destroy();
    }

    private static void call(String[] words) throws Exception {
        for (Method method : Class.forName(words[0]).getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[1]) || !Modifier.isStatic(method.getModifiers())
                    || types.length != words.length - 2) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 2]) : words[i + 2];
            }
            try {
                Object result = method.invoke(null, args);
                System.out.println(method.getReturnType() == void.class ? "= (done)" : "= " + result);
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            return;
        }
        System.out.println("! no public static method " + words[1] + " with " + (words.length - 2) + " arguments");
    }
}
