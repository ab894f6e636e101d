/*
 * Reads a whole asset into a string.
 */
package lib.base.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetReader {
    /** The asset's text as UTF-8, or "" when it cannot be read. */
    public static String readAsset(Context context, String fileName) {
        // The stream closes on every path; a missing file or a failed read returns "", the same as
        // an empty asset, so callers cannot tell these apart.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 4 KB at a time, so an asset of any size is read in full.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return "";
        }
    }
}
