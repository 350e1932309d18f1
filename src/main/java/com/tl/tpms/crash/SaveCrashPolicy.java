/*
 * Crash policy that writes each uncaught throwable to a UTF-8 file before the watch dog decides
 * what to do. canHandle returns false, so saving is a side effect and later policies still run.
 * The file holds app info, the fields of Build, then the stack trace, under
 * directory/package/timestamp_version.crash.
 */
package com.tl.tpms.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SaveCrashPolicy extends BaseCrashPolicy {

    private Context context;
    private String mDirectoryPath;

    private String buildFilePath(String fileType) {
        final Date curDate = new Date();
        final SimpleDateFormat df = new SimpleDateFormat();
        // hh is the 12-hour field and the pattern has no AM/PM marker, so a morning and an evening
        // crash at the same clock time give the same name.
        df.applyPattern("yyyy-MM-dd-hh-mm-ss");
        String versionName = getVersionName(context);
        return mDirectoryPath + File.separator + context.getPackageName()
                + File.separator + df.format(curDate) + "_"
                + versionName + fileType;
    }

    private void saveCrash(Throwable e) {
        if (e == null) {
            return;
        }
        // The trace is rendered to a string first, so a failure here returns before any file is
        // touched.
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception e2) {
            Log.d("CrashWatchDog", "Exception", e2);
            return;
        }

        final String text = sw.toString();
        final File file = new File(buildFilePath(".crash"));
        // Each filesystem step logs and returns on failure rather than throwing.
        if (!file.getParentFile().exists()) {
            try {
                file.getParentFile().mkdirs();
            } catch (Exception e2) {
                Log.d("CrashWatchDog", "Exception", e2);
                return;
            }
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e2) {
                Log.d("CrashWatchDog", "Exception", e2);
                return;
            }
        }
        OutputStreamWriter writer = null;
        try {
            // A new FileOutputStream without append truncates any file that already has this name.
            writer = new OutputStreamWriter(new FileOutputStream(file),
                    "utf-8");
            // On section order: app info ends without a newline, and device info opens with two,
            // which separates them.
            writer.write(buildAppInfo());
            writer.write(buildDeviceInfo());
            writer.write(text);
            writer.flush();
        } catch (Exception e2) {
            Log.d("CrashWatchDog", "Exception", e2);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    private String buildAppInfo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("app info:\n");
        buffer.append("package name: ").append(context.getPackageName())
                .append("\n");
        buffer.append("version: ").append(getVersionName(context)).append("\n");
        buffer.append("version code: ").append(getVersionCode(context));
        return buffer.toString();
    }

    private static String buildDeviceInfo() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");
        buffer.append("android enviroment info:\n");
        try {
            // Reads each static field of Build by reflection. A field whose value is null throws
            // on toString, and because the catch sits outside the loop, the remaining fields are
            // then left out.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                buffer.append(f.getName() + "=" + f.get(null).toString());
                buffer.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    @Override
    public void init(Context context, String directoryPath) {
        this.context = context;
        this.mDirectoryPath = directoryPath;
    }

    @Override
    public boolean canHandle(Throwable e) {
        // canHandle is used for its side effect: the crash is saved, and returning false lets
        // later policies decide.
        saveCrash(e);
        return false;
    }

    @Override
    public String toString() {
        // buildAppInfo needs the context from init, so this works only after init.
        return "SaveCrashPolicy [mDirectoryPath=" + mDirectoryPath
                + ", info=" + buildAppInfo() + ", priority=" + getPriority()
                + "]";
    }
}
