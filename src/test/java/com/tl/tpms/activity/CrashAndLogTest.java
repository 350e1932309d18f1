/*
 * Checks the crash watchdog and the two logs. A crash on a plain thread must leave a trace file
 * under crashDir and get the process killed, which ShadowProcess records rather than performs. The
 * policy list must start with SaveCrashPolicy, fall in priority and end with AnyExceptionPolicy.
 * The log test writes to external storage and moves check_log_time back a day to force the size
 * check.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import com.tl.tpms.crash.AnyExceptionPolicy;
import com.tl.tpms.crash.CrashPolicy;
import com.tl.tpms.crash.CrashWatchDog;
import com.tl.tpms.crash.OomPolicy;
import com.tl.tpms.crash.SaveCrashPolicy;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** Jobs 14 and 15: the crash watchdog, and the error and data logs. */
public class CrashAndLogTest extends AppHost {

	@Test
	public void anUncaughtExceptionIsSavedAndThenEndsTheProcess() throws Exception {
		// A private static, read by reflection so the test looks where the watchdog writes.
		String crashDir = ReflectionHelpers.getStaticField(CrashWatchDog.class, "crashDir");
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		thread.start();
		// The kill can come after the crashing thread has ended, so it is polled for rather than
		// asserted at once.
		thread.join();

		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		File[] saved = new File(crashDir, app.getPackageName()).listFiles();
		assertTrue(read(saved[saved.length - 1]).contains("java.lang.IllegalStateException: crash"));
	}

	@Test
	public void thePoliciesSaveFirstAndEndWithTheCatchAllAndOnlyOutOfMemoryIsTakenByTheOomPolicy() throws Exception {
		List<CrashPolicy> policies = ReflectionHelpers.getField(CrashWatchDog.getInstance(), "policies");
		assertEquals(SaveCrashPolicy.class, policies.get(0).getClass());
		for (int i = 1; i < policies.size(); i++) {
			// The >= allows neighbouring policies with equal priority.
			assertTrue(policies.get(i - 1).getPriority() >= policies.get(i).getPriority());
		}
		CrashPolicy last = policies.get(policies.size() - 1);
		assertEquals(AnyExceptionPolicy.class, last.getClass());
		assertTrue(last.canHandle(new RuntimeException()));

		OomPolicy oom = new OomPolicy();
		assertTrue(oom.canHandle(new OutOfMemoryError()));
		assertFalse(oom.canHandle(new StackOverflowError()));

		// the save policy writes the trace beside the app's details and lets the next policy run
		File dir = Files.createTempDirectory("crash").toFile();
		SaveCrashPolicy save = new SaveCrashPolicy();
		// The temp directory keeps this save apart from the watchdog's own crash directory. The
		// file appears after the canHandle call below.
		save.init(app, dir.getPath());
		assertFalse(save.canHandle(new IllegalStateException("saved trace")));
		File[] saved = new File(dir, app.getPackageName()).listFiles();
		String text = new String(Files.readAllBytes(saved[0].toPath()), "utf-8");
		// The name ends with the version name, which is 1.0 in this test app.
		assertTrue(saved[0].getName().endsWith("_1.0.crash"));
		assertTrue(text.startsWith("app info:\npackage name: com.tl.tpms\nversion: 1.0\nversion code: 1\n\n"));
		assertTrue(text.contains("java.lang.IllegalStateException: saved trace"));
	}

	@Test
	public void errorsAndDataGoToTheirLogFilesWhichAreTrimmedOnceADayPast50Megabytes() throws Exception {
		// The storage state is set first, so the log files can be created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = new File(Environment.getExternalStorageDirectory(), "TcTpms.log");
		File dataLog = new File(Environment.getExternalStorageDirectory(), "TCData.log");

		Logger.logError("first error");
		Logger.info("some data");
		assertTrue(read(log).contains(", version 1.0, pid = " + Process.myPid() + ", first error\r\n"));
		assertTrue(read(dataLog).endsWith(" ---: some data\r\n"));

		grow(log);
		// A check time one day old lets the next logError run the size check. The old entry is
		// then gone and the new one is present.
		PreferenceUtil.putPref(app, "check_log_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		Logger.logError("after the trim");
		assertFalse(read(log).contains("first error"));
		assertTrue(read(log).contains("after the trim"));

		// The trim has just made the last check today's, so this time no trim happens and the file
		// stays past 50 MB.
		grow(log);
		Logger.logError("checked today");
		assertTrue(log.length() > 50 * 1024 * 1024);
	}

	private static void grow(File file) throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
			// setLength pads with zero bytes up to 52,428,800 bytes and keeps the entries already
			// at the start.
			big.setLength(50 * 1024 * 1024);
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
