// Stand-in for androidx.core's ContextCompat (androidx.core.content.ContextCompat): only the
// permission check, done through the framework Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
