/*
 * Installs itself as the process-wide default uncaught-exception handler and passes each crash
 * through a sorted list of policies. init builds the list from a bit mask, gives each policy the
 * app context and a crash directory on external storage, and keeps the handler that was installed
 * before. When a crash arrives, the first policy whose canHandle returns true ends the process
 * through a separate thread. If none does, the crash goes to the earlier handler.
 */
package com.tl.tpms.crash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tl.tpms.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class CrashWatchDog implements Thread.UncaughtExceptionHandler {

    private static final String crashDir;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private ArrayList<CrashPolicy> policies = new ArrayList<CrashPolicy>();
    private Context appContext;

    private CrashWatchDog() {
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * class initialization makes that thread-safe.
     */
    private static class Holder {
        private static final CrashWatchDog INSTANCE = new CrashWatchDog();
    }

    public static CrashWatchDog getInstance() {
        return Holder.INSTANCE;
    }

    static {
        crashDir = Environment.getExternalStorageDirectory() + "/tctpms/";
    }

    // Policy bits: 1 = out of memory, 2 = save the stack trace, 3 = any exception.
    private void addPolicies(int policy) {

        if ((policy & 1) == 1) {
            final OomPolicy policyImpl = new OomPolicy();
            policyImpl.setPriority(0);
            policies.add(policyImpl);
        }

        if ((policy & 2) == 2) {
            final SaveCrashPolicy policyImpl = new SaveCrashPolicy();
            policyImpl.setPriority(50);
            policies.add(policyImpl);

        }

        // Both low bits must be set here, so mask 3 adds all three policies, while mask 1 or 2
        // alone never adds the catch-all.
        if ((policy & 3) == 3) {
            final AnyExceptionPolicy policyImpl = new AnyExceptionPolicy();
            policyImpl.setPriority(0);
            policies.add(policyImpl);
        }
        // Sorted by descending priority, so uncaughtException saves the crash (50) first, then tries
        // the out-of-memory policy and last the catch-all, both at 0 and kept in the order added.
        Collections.sort(policies);
    }

    public void init(Context context, int policy) {
        Log.d("CrashWatchDog", "watch policy =" + policy + "...pid ="
                + android.os.Process.myPid());
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        addPolicies(policy);
        appContext = context.getApplicationContext() != null ? context
                .getApplicationContext() : context;
        // Captured before it is replaced, so crashes no policy claims still reach the previous
        // handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(Holder.INSTANCE);
        for (CrashPolicy p : policies) {
            p.init(appContext, crashDir);
        }
        Log.d("CrashWatchDog", "watch init finish");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.warn("CrashWatchDoguncaughtException");
        Logger.logError("CrashWatchDog " + ex.getCause());
        Logger.logError("CrashWatchDog " + ex.getMessage());
        // Order matters here: the save policy writes its file but returns false, so the loop moves
        // on to the next policy.
        for (CrashPolicy p : policies) {
            if (p.canHandle(ex)) {
                killSelf();
                return;
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void killSelf(){
        new KillSelfThread(this,"thread-crashWatchDog-killSelf").start();
    }
}
