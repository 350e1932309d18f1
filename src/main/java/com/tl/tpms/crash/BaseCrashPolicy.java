/*
 * Shared base for crash policies. It holds a priority clamped to 0–100 and orders policies so that
 * a higher priority sorts first. It also reads the app's version name and code from the package
 * manager for subclasses.
 */
package com.tl.tpms.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class BaseCrashPolicy implements CrashPolicy {

    private int priority;

    public int compareTo(CrashPolicy another) {
        return comparePriority(another);
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Values are clamped, so -5 becomes 0 and 150 becomes 100.
     */
    public final void setPriority(int pPriority) {

        int priority;

        if (pPriority <= 0) {
            priority = 0;
        } else if (pPriority >= 100) {
            priority = 100;
        } else {
            priority = pPriority;
        }
        this.priority = priority;
    }

    /**
     * The comparison is reversed to give descending order. Priority 50 against 0 returns -1, so
     * Collections.sort puts 50 first. A null other compares equal.
     */
    public int comparePriority(CrashPolicy other) {
        if (other != null) {
            int myPriority = this.getPriority();
            int otherPriority = other.getPriority();
            if (myPriority > otherPriority) {
                return -1;
            } else if (myPriority < otherPriority) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 获取软件版本名称
     */
    protected final String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            // Any failure, including a null versionName, is swallowed and leaves the empty string.
            name = info.versionName.trim();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * 获取软件版本号
     */
    protected final int getVersionCode(Context context) {
        int code = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            // Falls back to 0 when the package lookup fails.
            code = info.versionCode;
        } catch (Exception e) {
        }
        return code;
    }
}
