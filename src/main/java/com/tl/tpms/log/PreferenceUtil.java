/*
 * Grab bag of static helpers. It covers byte-array formatting as hex and for the two Logger files,
 * and a check whether the app's own process is cached in the background. It also names four view
 * ids and gives typed get and put on the private kakasettings shared preferences, which Logger
 * uses to remember its daily trim times.
 */
package com.tl.tpms.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreferenceUtil {

    /**
     * Each byte is masked with 0xFF to drop sign extension and padded to two digits. For example,
     * -1 becomes 255, then "ff", then "FF", and 10 becomes "a", then "0A". An empty array gives an
     * empty string.
     */
    public static String toHex(byte[] buf) {
        String str = "";
        for (int i = 0; i < buf.length; i++) {
            String str1 = Integer.toHexString(buf[i] & 0xFF);
            if (str1.length() == 1)
                str = str + "0" + str1;
            else
                str = str + str1;
        }
        return str.toUpperCase();
    }

    public static boolean isAppInBackground(Context context)
    {
        boolean background = false;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
        // Only the first process whose name equals the package name is checked; if none matches,
        // the result stays false.
        do
        {
            if (!iterator.hasNext()) {
                break;
            }
            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
            if (!processInfo.processName.equals(context.getPackageName())) {
                continue;
            }
            // Only a process cached in the background counts: the caller shows its alert over
            // other apps then.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                Log.i("info", "localRunningAppProcessInfo.processName==" + processInfo.processName);
                background = true;
            }else {
                Log.i("info", "localRunningAppProcessInfo.processName0==" + processInfo.processName);
            }
            break;
        }while (true);
        return background;
    }

    /**
     * Bytes print as signed decimals separated by two spaces, so 0xFF appears as -1; output goes
     * to the error log.
     */
    public static final void logBytes(String prefix, byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(b).append("  ");
        }
        Logger.logError(prefix + " : " + builder.toString());
    }

    /**
     * Same signed-decimal format as logBytes, but written to the data log through Logger.info.
     */
    public static final void logHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(b).append("  ");
        }
        Logger.info(" 10HEX : " + builder.toString());
    }

    public static final String getViewIdName(int id) {
        String viewIdName = null;
        // Ids 0 to 3 map to names; any other id returns null.
        switch (id) {
            case 0:
                viewIdName = "lt_id";
                break;
            case 1:
                viewIdName =  "rt_id";
                break;
            case 2:
                viewIdName = "lb_id";
                break;
            case 3:
                viewIdName = "rb_id";
                break;
        }
        return viewIdName;
    }

    public static void reportEvent(Context context, String eventId) {
    }

    public static void addDefaultParameter(Context context, String key, Object value) {
        Map<String, String> map = new HashMap<String, String>();
        String v = String.valueOf(value);
        map.put("default_parameter", v);
    }

    public static Object getPref(Context context, String key, Object defValue) {
        // The stored type is chosen from the default's runtime class, so defValue must be
        // non-null, since getClass would throw, and must match the type saved under the key. For
        // example, 0L reads with getLong. Any other type returns null.
        String valueType = defValue.getClass().getSimpleName();
        SharedPreferences pref = context.getSharedPreferences("kakasettings", Context.MODE_PRIVATE);
        if ("Integer".equals(valueType)) {
            return pref.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(valueType)) {
            return pref.getBoolean(key, (Boolean) defValue);
        } else if ("String".equals(valueType)) {
            return pref.getString(key, (String) defValue);
        } else if ("Float".equals(valueType)) {
            return pref.getFloat(key, (Float) defValue);
        } else if ("Long".equals(valueType)) {
            return pref.getLong(key, (Long) defValue);
        }
        return null;
    }

    public static void putPref(Context context, String key, Object defValue) {
        // Same dispatch as getPref; a value of any other type changes nothing but still commits.
        String valueType = defValue.getClass().getSimpleName();
        SharedPreferences pref = context.getSharedPreferences("kakasettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if ("Integer".equals(valueType)) {
            edit.putInt(key, (Integer) defValue);
        } else if ("Boolean".equals(valueType)) {
            edit.putBoolean(key, (Boolean) defValue);
        } else if ("String".equals(valueType)) {
            edit.putString(key, (String) defValue);
        } else if ("Float".equals(valueType)) {
            edit.putFloat(key, (Float) defValue);
        } else if ("Long".equals(valueType)) {
            edit.putLong(key, (Long) defValue);
        }
        // commit writes synchronously, so the value is persisted when this returns.
        edit.commit();
    }

    public static boolean isChineseLocale(Context context) {
        // Checks that the language code ends with zh, ignoring the country.
        return context.getResources().getConfiguration().locale.getLanguage()
                .endsWith("zh");
    }
}
