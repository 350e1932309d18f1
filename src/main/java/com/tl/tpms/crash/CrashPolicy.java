/*
 * Contract each crash policy meets: a priority for sorting, setup, and a throwable test.
 */
package com.tl.tpms.crash;

import android.content.Context;

public interface CrashPolicy extends Comparable<CrashPolicy> {
     boolean canHandle(Throwable e);

     int getPriority();

     void init(Context context, String directoryPath);
}
