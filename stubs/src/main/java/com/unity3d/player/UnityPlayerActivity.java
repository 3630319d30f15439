/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: not the real engine activity and
 * Unity is not rebuilt. A plain Activity that the plugin's start activity extends.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's activity, which creates and shows the player view in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
