package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA OAID SDK (a device service that cannot be had here). It answers at once,
 * with no OAID unless a test has set one in {@link #oaid}.
 */
public class MdidSdkHelper {
    /** The OAID the device service gives; null means the device offers none. */
    public static volatile String oaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String value = oaid;
        listener.OnSupport(value != null, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return value != null;
            }

            @Override
            public String getOAID() {
                return value == null ? "" : value;
            }
        });
        return 0;
    }
}
