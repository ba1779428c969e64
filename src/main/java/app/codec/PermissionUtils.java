package app.codec;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
	/**
	 * Compares the check result with PERMISSION_GRANTED; anything else counts as not granted.
	 */
	public static boolean hasPermission(Context context, String name) {
		int permissionCheck = l.c_2.a(context, name);
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}
}
