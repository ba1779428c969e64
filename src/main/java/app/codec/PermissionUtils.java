/*
 * Reports whether the app currently holds the named permission by comparing ContextCompat's check
 * result against PERMISSION_GRANTED.
 */
package app.codec;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
	public static boolean hasPermission(Context context, String name) {
		int permissionCheck = ContextCompat.checkSelfPermission(context, name);
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}
}
