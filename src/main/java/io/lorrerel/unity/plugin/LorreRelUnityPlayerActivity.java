/*
 * Starts the Unity game and wires the LorreRel SDK into it. onCreate records the activity for the
 * bridge, starts the logger, runs SDK setup, and then registers a purchase listener; both the
 * app-status listener and the purchase listener send their results to the Unity object named by
 * ListenerNameForUnity as messages with JSON payloads. The later lifecycle callbacks and every
 * activity result are passed on to LorreRel.
 */
package io.lorrerel.unity.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;
import io.lorrerel.logger.LorreRelLogger;

/**
 * The game's start activity: hands itself to the bridge, sets up the SDK and forwards its
 * lifecycle to {@link LorreRel}.
 */
public class LorreRelUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the bridge's static field, so it is replaced each time this activity is
        // created.
        LorreRelSDK.SDK.m_activity = this;
        LorreRelLogger.init(getApplication());
        // The application context, not this activity, is what setup receives.
        LorreRel.getInstance().setup(getApplicationContext(), new LorreRelAppStatusListener() {
            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                // UnitySendMessage looks the method up by name, so this string must match the
                // handler on the Unity side exactly.
                UnityPlayer.UnitySendMessage(LorreRelUnityPlugin.ListenerNameForUnity, "onNeedUpdate", status.toJSONString());
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                // The method name is sent exactly as written here and must match the Unity handler
                // character for character.
                UnityPlayer.UnitySendMessage(LorreRelUnityPlugin.ListenerNameForUnity, "onMainternance", status.toJSONString());
            }
        });
        // setup clears the purchase listener, so it is set after it; purchase results go to Unity.
        LorreRel.getInstance().setPurchaseListener(new LorreRelPurchaseListener() {
            @Override
            public void onSuccess(LorreRelPurchaseInfo info) {
                UnityPlayer.UnitySendMessage(LorreRelUnityPlugin.ListenerNameForUnity, "onPurchaseSuccess", info.toJSONString());
            }

            @Override
            public void onFailure(LorreRelError error) {
                UnityPlayer.UnitySendMessage(LorreRelUnityPlugin.ListenerNameForUnity, "onPurchaseFailure", error.toJSONString());
            }

            @Override
            public void onCancel() {
                // Cancel carries no data, so an empty string is sent as the message argument.
                UnityPlayer.UnitySendMessage(LorreRelUnityPlugin.ListenerNameForUnity, "onPurchaseCancel", "");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LorreRel.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LorreRel.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after super, including request code 4275 from the third-party
        // pay activity.
        LorreRel.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // LorreRel is torn down before super.onDestroy, while the activity is still alive.
        LorreRel.getInstance().onDestroy();
        super.onDestroy();
    }
}
