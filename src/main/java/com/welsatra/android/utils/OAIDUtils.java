/*
 * Wraps the MSA SDK's OAID callback: it keeps a non-empty result and tells one listener per
 * request.
 */
package com.welsatra.android.utils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.melneza.baseutils.GlobalConfig;

import app.base.util.AdLogger;
import ddcg.AppContext;
import lib.base.util.PrefsStore;

/**
 * Obtains the OAID from the MSA SDK. A non-empty OAID is kept under file_oaid/key_oaid_content
 * and on GlobalConfig; the listener is then told once per request, also when none came back.
 */
public class OAIDUtils {
    private static final OAIDUtils INSTANCE = new OAIDUtils();
    private LoadOAIDListener loadOAIDListener;

    public static OAIDUtils getInstance() {
        return INSTANCE;
    }

    public OAIDUtils setLoadOAIDListener(LoadOAIDListener listener) {
        loadOAIDListener = listener;
        return this;
    }

    public void loadOAID() {
        requestOAID(false);
    }

    /** Asks the MSA SDK for the OAID, with its log on or off. */
    public void requestOAID(boolean isLogOn) {
        // Captured now, so a listener set later does not receive this request's result.
        final LoadOAIDListener listener = loadOAIDListener;
        // A one-element array lets the lambda flip the flag, so the listener is told at most once
        // even if the SDK calls back more than once.
        final boolean[] told = {false};
        MdidSdkHelper.InitSdk(AppContext.get(), isLogOn, (isSupport, supplier) -> {
            // A null supplier counts as no OAID; a null from getOAID is also caught by the check
            // below, so nothing empty is stored.
            String oaid = supplier == null ? "" : supplier.getOAID();
            AdLogger.log("OAIDUtils", "OAID supported=" + isSupport + " oaid=" + oaid);
            if (oaid != null && !oaid.isEmpty()) {
                PrefsStore.putString("file_oaid", "key_oaid_content", oaid);
                GlobalConfig.getInstance().setOaid(oaid);
            }
            if (!told[0] && listener != null) {
                told[0] = true;
                listener.onLoad();
            }
        });
    }
}
