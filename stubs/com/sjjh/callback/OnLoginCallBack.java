package com.sjjh.callback;

/**
 * Plain stand-in for the channel sign-in SDK's login callback (sign-in services are not rebuilt).
 */
public interface OnLoginCallBack {
    void onLoginSuccess(String userId, String token);
}
