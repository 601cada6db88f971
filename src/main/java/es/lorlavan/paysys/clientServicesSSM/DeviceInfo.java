package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about this device and app that the enrollment server asks for.
 */
class DeviceInfo {

	static String getAppBundle(final Context context) {
		return context.getPackageName();
	}

	static String getUniqueDeviceIdentifier(final Context context) {
		return getDeviceId(context);
	}

	static String getDeviceId(final Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	static String getDeviceData(final Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	static String getAppVersion(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	static String getOperativeSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
