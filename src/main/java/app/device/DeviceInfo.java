/*
 * Static helpers for device and app facts: the manifest channel, a random identifier, a lowercase
 * hex MD5 of a string, and the name of the connected network type. The identifier lives in
 * PrefsStorage under "device_id", so every call after the first returns the same value until that
 * entry is cleared. The other methods read only system services or their argument and hold no
 * state.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import app.prefs.PrefsStorage;

public final class DeviceInfo {

    /**
     * 渠道名, 取自manifest中application的meta-data "channel", 没有时为null
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data; a bundle
            // without a "channel" key also gives null.
            return info.metaData == null ? null : info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 首次调用时生成并保存的设备标识
     */
    public static String getOrCreateDeviceId(Context context) {
        String id = PrefsStorage.getInstance().getString(context, "device_id", null);
        // An empty stored string counts as missing, so it is replaced by a new random UUID and
        // written back.
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsStorage.getInstance().putString(context, "device_id", id);
        }
        return id;
    }

    /**
     * md5摘要的十六进制字符串
     */
    public static String digestHex(String text) {
        try {
            // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so each byte gives exactly
                // two digits; for example -1 becomes "ff". The 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 当前网络类型(WIFI, MOBILE...), 无网络时为空字符串
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also gives the empty string.
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }
}
