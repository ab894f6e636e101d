/*
 * Callback whose single method onLoad takes no arguments and returns nothing.
 */
package com.welsatra.android.utils;

/**
 * 描述：OAID获取回调
 */
public interface LoadOAIDListener {
    void onLoad();
}
