/*
 * Crash policy that claims only out-of-memory errors. init keeps the context and directory, and
 * the directory appears only in toString.
 */
package com.tl.tpms.crash;

import android.content.Context;

public final class OomPolicy extends BaseCrashPolicy {

    private Context context;
    private String mDirectoryPath;


    public void init(Context context, String directoryPath) {
        this.context = context;
        this.mDirectoryPath = directoryPath;
    }


    private static boolean isOutOfMemory(Throwable e) {
        // Exact class match, so a subclass of OutOfMemoryError is not claimed.
        return e != null && e.getClass() == OutOfMemoryError.class;
    }


    @Override
    public boolean canHandle(Throwable e) {
        return isOutOfMemory(e);
    }

    @Override
    public String toString() {
        return "OomPolicy [mDirectoryPath=" + mDirectoryPath + ", priority="
                + getPriority() + "]";
    }

}
