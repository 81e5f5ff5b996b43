// Stand-in for the Unity engine's UnityPlayer: the plug-in only sends messages to the game. This
// logs each one, so a run shows what Unity would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
