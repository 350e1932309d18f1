/*
 * Static two-file logger on external storage. logError and warn append to one log and info appends
 * to a data log, each also echoing to logcat. Each file is set up lazily on the first call that
 * finds its ready flag false. Every append first runs a once-a-day size check that deletes and
 * recreates a file past 50 MB. The daily check time is kept in shared preferences through
 * PreferenceUtil, so it survives restarts.
 */
package com.tl.tpms.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.tl.tpms.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * Null until the matching init finds storage mounted; while it is null, appends write nothing.
     */
    private static File logFile  = null;
    private static File dataLogFile = null;
    private static String appVersion;
    private static boolean logReady = false;
    private static boolean dataLogReady = false;
    /**
     * Both enabled flags start true, so logging stays on when storage is unmounted or init throws.
     */
    private static boolean logEnabled = true;
    private static boolean dataLogEnabled  = true;
    /**
     * Last formatted timestamp, shared by all methods; warn reuses it without refreshing.
     */
    private static String timeText = null;

    @SuppressLint("SimpleDateFormat")
    private static String currentTime() {
        Date curDate = new Date();
        // hh is the 12-hour field and SSSS pads milliseconds to four digits, so 7 ms prints as
        // 0007.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSSS");
        timeText = df.format(curDate);
        return timeText ;
    }

    public static void logError(String message) {
        if (!logReady) {
            initLog(true, "TcTpms.log");
        }
        if (logEnabled) {
            timeText = currentTime();
            // Lines look like "<time> ---:  , version <name>, pid = <pid>, <message>", with the
            // comma right after the separator.
            appendLog(timeText + " ---:  " + ", version " + appVersion + ", pid = " + android.os.Process.myPid() + ", " + message);
            Log.e("TC_TPMS", message);
        }
    }

    public static void initLog(boolean isExternalReadable, String logFileName) {
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Marked ready before any checks, so a failed or partial setup is not retried by logError
        // or warn.
        logReady = true;
        if (!mounted) {
            if (isExternalReadable) {
                logEnabled = true;
            }
        } else {
            try {
                logFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + logFileName);
                // The version is read only when storage is mounted; otherwise appVersion stays
                // null and logError prints "null".
                appVersion = getAppVersion();
                if (!logFile.exists()) {
                    // A missing file is created only when isExternalReadable is true; otherwise
                    // the log is disabled.
                    if (!isExternalReadable) {
                        logEnabled = false;
                        return;
                    }
                    logFile.createNewFile();
                    logEnabled = true;
                    return;
                }
                logEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as initLog, but for the data log and without reading the app version.
     */
    public static void initDataLog(boolean isExternalReadable, String logFileName) {
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        dataLogReady = true;
        if (mounted) {
            try {
                dataLogFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + logFileName);
                if (!dataLogFile.exists()) {
                    if (isExternalReadable) {
                        dataLogFile.createNewFile();
                        dataLogEnabled = true;
                        return;
                    }
                    dataLogEnabled = false;
                    return;
                }
                dataLogEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isExternalReadable) {
            dataLogEnabled = true;
        }
    }

    //输出警告信息
    public static void warn(String s) {
        if (!logReady) {
            initLog(true, "TcTpms.log");
        }
        if (logEnabled) {
            // Uses the timestamp left by the last logError or info call, or prints null if there
            // was none.
            appendLog(timeText + " ---: " + s);
            Log.w("TC_TPMS", s);
        }
    }


    /**
     * Writes to the data log, not the log used by logError and warn.
     */
    public static void info(String s) {
        if (!dataLogReady) {
            initDataLog(true, "TCData.log");
        }
        if (dataLogEnabled) {
            timeText = currentTime();
            appendDataLog(timeText + " ---: " + s);
            Log.i("TC_TPMS", s);
        }
    }


    public static void appendLog(String message) {
        // Trimming runs before the write and may replace logFile, so the field is read after it.
        trimLog(logFile);
        FileOutputStream out = null;
        try {
            if (logFile != null) {
                out = new FileOutputStream(logFile, true);
                // Each line ends with CRLF and is encoded with the platform default charset.
                out.write((message + "\r\n").getBytes());
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public static void appendDataLog(String s) {
        trimDataLog(dataLogFile);
        FileOutputStream fileOutputStream = null;
        try {
            if (dataLogFile != null) {
                fileOutputStream = new FileOutputStream(dataLogFile, true);
                fileOutputStream.write((s + "\r\n").getBytes());
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // At most once a day, delete the log once it has grown to 50 MB and start a new one.
    private static void trimLog(File file) {
        // The 0L default is a Long, so getPref reads it with getLong and the cast to long
        // succeeds.
        long checkLogTime = (long) PreferenceUtil.getPref(MainApplication.getAppContext(), "check_log_time", 0L);
        // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int.
        if (System.currentTimeMillis() - checkLogTime >=  24 * 60 * 60 * 1000) {
            // Stored before the null and size checks, so even a skipped or failed check waits
            // another day.
            PreferenceUtil.putPref(MainApplication.getAppContext(), "check_log_time", System.currentTimeMillis());
            if (file == null) {
                return;
            }
            try {
                long size  = fileSize(file);
                Log.d(" ---: ","deleteLog : size = "+size);
                // 50 * 1024 * 1024 = 52,428,800 bytes.
                if (size >= 50 * 1024 * 1024) {
                    // 大文件
                    boolean result = file.delete();
                    if (result) {
                        // Recreates the file and points logFile at it. If delete fails, the file
                        // is kept and checked again a day later.
                        initLog(true, "TcTpms.log");
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static void trimDataLog(File file) {
        // Same daily check as trimLog under its own preference key, so the two logs are timed
        // separately.
        long checkDataLogTime = (long) PreferenceUtil.getPref(MainApplication.getAppContext(), "check_data_log_time", 0L);
        if (System.currentTimeMillis() - checkDataLogTime >=  24 * 60 * 60 * 1000) {
            PreferenceUtil.putPref(MainApplication.getAppContext(), "check_data_log_time", System.currentTimeMillis());
            if (file == null) {
                return;
            }
            try {
                long size  = fileSize(file);
                if (size >= 50 * 1024 * 1024) {
                    // 大文件
                    boolean result = file.delete();
                    if (result) {
                        // Recreated with isExternalReadable true, so the data log file exists
                        // again after a trim.
                        initDataLog(true, "TCData.log");
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static long fileSize(File file) {
        FileInputStream in = null;
        long size  = 0;
        try {
            if (!file.exists()) {
                return 0 ;
            }
            in = new FileInputStream(file);
            // available() returns an int, so sizes past Integer.MAX_VALUE cannot be reported. A
            // missing file or any error gives 0, which skips the trim.
            size = in.available();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
       return size;
    }


    private static String getAppVersion() {
        String appVersion = "";
        try {
            // Any lookup failure leaves the empty string.
            appVersion = MainApplication.getAppContext().getPackageManager().getPackageInfo(
                    MainApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
