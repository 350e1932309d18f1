/*
 * Catch-all crash policy: it claims any non-null throwable, and its init keeps nothing.
 */
package com.tl.tpms.crash;

import android.content.Context;

public class AnyExceptionPolicy extends BaseCrashPolicy {

    public void init(Context context, String directoryPath) {

    }

    private boolean isNotNull(Throwable e) {
        return e != null;
    }

    @Override
    public boolean canHandle(Throwable e) {
        return isNotNull(e);
    }
}
