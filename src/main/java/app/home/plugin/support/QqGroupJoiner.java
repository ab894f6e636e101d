/*
 * Builds an intent from a fixed deep-link prefix plus the caller's group key and starts it from
 * the given activity. The boolean tells only whether some activity accepted the intent, not
 * whether the join went through.
 */
package app.home.plugin.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class QqGroupJoiner {
    public static class Helper {
        /**
         * Opens QQ's join-group page for the group key with QQ's published intent. Returns false
         * when no app takes it (QQ or TIM missing, or too old).
         */
        public static boolean join(String key, Activity activity) {
            Intent intent = new Intent();
            // The key is appended as given, without encoding, to a query that is otherwise already
            // URL-encoded.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
            // NEW_TASK opens the target app in its own task instead of on top of this activity's
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
