/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps the
 * activity that hosts the game and logs each message sent to the game under tag "Unity" as
 * object.method(arg).
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.d("Unity", object + "." + method + "(" + arg + ")");
    }
}
