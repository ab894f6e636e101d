/*
 * Hashes the first signing certificate of the running package with MD5 and returns it as
 * lower-case hex. Any failure, from a package lookup to a missing algorithm, gives "". md5Hex is
 * public and throws, so callers outside getSign must handle the exception themselves.
 */
package app.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUtil {
    /** The MD5 digest, in lower-case hex, of the APK's first signing certificate; "" when none. */
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate counts; any further certificates change nothing.
            return md5Hex(signatures[0].toByteArray());
        } catch (Exception e) {
            // Covers NameNotFoundException and any failure in hashing alike.
            return "";
        }
    }

    /** The MD5 digest of the bytes, in lower-case hex. */
    public static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // For a negative byte, %02x prints its unsigned value, so -1 gives "ff" and 10 gives
            // "0a"; the 16-byte MD5 digest becomes 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
