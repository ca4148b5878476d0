/*
 * Static helpers for the app's version info, MD5 hex digests and toast messages. The version
 * methods read the app's own PackageInfo through MyApp.instance. Every toast method posts to the
 * main looper with a 500 ms delay, so any thread can call them.
 */
package com.gartavo.notepad.notes.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gartavo.notepad.notes.MyApp;

import java.security.MessageDigest;

public class AppUtils {
    /**
     * Looking up the app's own package is expected to succeed; if it fails, the checked exception
     * is rethrown unchecked and the caller crashes.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pInfo = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0);
            return pInfo.versionCode;
        }  catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike getVersionCode, any failure here yields an empty string.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pInfo = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
            // ignore
        }
        return versionName;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes differently
            // across charsets.
            digest.update(s.getBytes());
            byte[] digested = digest.digest();
            int length = digested.length;
            // Each digest byte becomes two hex characters, so the 16-byte MD5 digest becomes 32
            // characters.
            StringBuilder sb = new StringBuilder(length << 1);
            for (int i = 0; i < length; i++) {
                // High nibble first and then low nibble, in lowercase; byte 0xA7 becomes "a7", and
                // a leading zero nibble is kept, so 0x05 gives "05".
                sb.append(Character.forDigit((digested[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(digested[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception ignored) {
            // Returns null instead of throwing, so callers may receive null.
            return null;
        }
    }

    public static void showLongToast(final int resId) {
        // A Handler on the main looper lets a Toast be shown from a background thread; the 500 ms
        // delay applies on every call.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Toast.makeText(MyApp.instance, MyApp.instance.getString(resId), Toast.LENGTH_LONG).show();
        }, 500);
    }

    public static void showLongToast(final String msg) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Toast.makeText(MyApp.instance, msg, Toast.LENGTH_LONG).show();
        }, 500);
    }

    public static void showShortToast(final int resId) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Toast.makeText(MyApp.instance, MyApp.instance.getString(resId), Toast.LENGTH_SHORT).show();
        }, 500);
    }

    public static void showShortToast(final String msg) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Toast.makeText(MyApp.instance, msg, Toast.LENGTH_SHORT).show();
        }, 500);
    }
}
