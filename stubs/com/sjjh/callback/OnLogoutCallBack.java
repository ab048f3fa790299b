package com.sjjh.callback;

/**
 * Plain stand-in for the channel sign-in SDK's logout callback (sign-in services are not rebuilt).
 */
public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);

    void onLogoutFailed(String errorMsg);
}
