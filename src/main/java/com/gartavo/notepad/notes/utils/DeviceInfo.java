/*
 * Gathers device and app details once: an MD5 hash of the Android ID, a readable device name, the
 * OS version and the app version. A static instance is built when the class is first used, which
 * needs MyApp.instance to be ready by then. Values are public fields read directly after
 * construction.
 */
package com.gartavo.notepad.notes.utils;

import android.os.Build;
import android.provider.Settings;

import com.gartavo.notepad.notes.MyApp;

public class DeviceInfo {
    /**
     * Created during class initialization, so the first access to DeviceInfo runs the constructor.
     */
    private static DeviceInfo INSTANCE = new DeviceInfo();

    public DeviceInfo() {
        String androidId = Settings.Secure.getString(MyApp.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android ID is hashed as an empty string, so androidIdHash is still a hex
        // string.
        this.androidIdHash = AppUtils.md5(androidId == null ? "" : androidId);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        this.deviceName = manufacturer + " " + model;

        // Prevents a doubled maker name: manufacturer "abc" with model "abc 1" gives "Abc 1",
        // while model "Z2" gives "Abc Z2".
        if (model.startsWith(manufacturer)) {
            this.deviceName = capitalize(model);
        } else {
            this.deviceName = capitalize(manufacturer) + " " + model;
        }

        this.osVersion = "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
        this.appVersion = AppUtils.getVersionName();
        int versionCode = AppUtils.getVersionCode();
        if (versionCode != 0) {
            // A version name "1.2" with code 12 becomes "1.2 (12)"; a code of 0 adds no suffix.
            this.appVersion += " (" + versionCode + ")";
        }
    }

    public String androidIdHash;
    public String deviceName;
    public String osVersion;
    public String appVersion;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Upper-cases only the first character and returns null or empty input as "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
