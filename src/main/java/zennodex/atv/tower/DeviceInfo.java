/*
 * Copies selected android.os.Build properties into public static fields and builds a short
 * comma-separated device summary. Each constructor call reruns init, so all instances share, and
 * overwrite, the same static values.
 */
package zennodex.atv.tower;

import android.os.Build;

public class DeviceInfo {
	public static String BOARD;
	public static String BRAND;
	public static String DEVICE;
	public static String DISPLAY;
	public static String FINGERPRINT;
	public static String HOST;
	public static String ID;
	public static String MANUFACTURER;
	public static String MODEL;
	public static String PRODUCT;
	public static String TAGS;
	public static String TYPE;
	public static String USER;
	public static String VERSION;

	public DeviceInfo()
	{
		init();
	}

	public void init()
	{
		BOARD = Build.BOARD;
		BRAND = Build.BRAND;
		DEVICE = Build.DEVICE;
		DISPLAY = Build.DISPLAY;
		FINGERPRINT = Build.FINGERPRINT;
		HOST = Build.HOST;
		ID  = Build.ID;
		MANUFACTURER = Build.MANUFACTURER;
		MODEL = Build.MODEL;
		PRODUCT = Build.PRODUCT;
		TAGS = Build.TAGS;
		TYPE = Build.TYPE;
		USER = Build.USER;
		VERSION = Build.VERSION.RELEASE;
	}

	/**
	 * Reads Build directly rather than the static fields, so it works before any instance exists;
	 * the result has the form device,release,model,brand.
	 */
	public static String makeData()
	{
		return Build.DEVICE + "," + Build.VERSION.RELEASE + "," + Build.MODEL + "," + Build.BRAND;
	}

	public String toString()
	{
		return makeData();
	}

}
