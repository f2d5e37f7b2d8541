/*
 * Stand-in for the sign-in and pay SDK's result listener (the SDK is not rebuilt here): the
 * callbacks through which the SDK answers the game.
 */
package com.dalsabex.platform;

import com.dalsabex.RhToken;

public interface RhListener {
    void onInitResult(int status, String msg);

    void onLoginResult(int status, RhToken token, String msg);

    void onSwitchAccount(int status, RhToken token, String msg);

    void onLogoutResult(int status, String msg);

    void onPayResult(int status, String msg);

    void onSdkExit(int status, String msg);
}
