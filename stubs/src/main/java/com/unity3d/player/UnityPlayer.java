/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer: not the real engine class and Unity is not
 * rebuilt. Only UnitySendMessage is here; each call is recorded (see SENT) and printed.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /**
     * Every UnitySendMessage call in order, as {object, method, message}; a test may read and clear it.
     */
    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Unity's native call passes the message to the engine; here no GameObject receives it.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        SENT.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
    }
}
