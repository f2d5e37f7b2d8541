/*
 * Stand-in for the sign-in and pay SDK (the SDK is not rebuilt here). It keeps the listener given
 * to init and answers on it at once: init 1, login 4 with a new token, logout 8, pay 11 (unpaid;
 * only code among the tests sets paid, then 10) and exit 42. Role reports are logged under tag
 * "RhPlatform"; lifecycle calls do nothing.
 */
package com.dalsabex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dalsabex.PayParams;
import com.dalsabex.RhToken;
import com.dalsabex.data.RoleInfo;

import java.util.UUID;

public class RhPlatform {
    private static final RhPlatform instance = new RhPlatform();

    private RhListener listener;
    private long lastUid = 1000;
    private boolean paid = false;

    public static RhPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, RhListener listener) {
        this.listener = listener;
        listener.onInitResult(1, "init");
    }

    public void login(Activity activity) {
        long uid = ++lastUid;
        listener.onLoginResult(4, new RhToken(uid, "user" + uid, UUID.randomUUID().toString()), "login");
    }

    public void logout(Activity activity) {
        listener.onLogoutResult(8, "logout");
    }

    public void pay(Activity activity, PayParams params) {
        listener.onPayResult(paid ? 10 : 11, params.toString());
    }

    public void exit(Activity activity) {
        listener.onSdkExit(42, "exit");
    }

    public void enterGame(Activity activity, RoleInfo info) {
        Log.d("RhPlatform", "enterGame " + info);
    }

    public void createNewRole(Activity activity, RoleInfo info) {
        Log.d("RhPlatform", "createNewRole " + info);
    }

    public void roleLevelUp(Activity activity, RoleInfo info) {
        Log.d("RhPlatform", "roleLevelUp " + info);
    }

    public void onCreate(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onNewIntent(Activity activity, Intent intent) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
}
