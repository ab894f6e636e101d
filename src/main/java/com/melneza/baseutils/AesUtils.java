/*
 * Holds one AES key made from the MD5 digest of the package name; the 16-byte digest gives a
 * 128-bit key.
 */
package com.melneza.baseutils;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/** The app's AES key, derived at start-up from its package name. */
public class AesUtils {
    private static final AesUtils INSTANCE = new AesUtils();
    private SecretKeySpec key;

    public static AesUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
            key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            // Any failure leaves the key null instead of throwing out of init.
            key = null;
        }
    }
}
