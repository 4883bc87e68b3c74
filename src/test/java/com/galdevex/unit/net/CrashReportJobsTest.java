package com.galdevex.unit.net;

import com.galdevex.JobCase;
import com.galdevex.unit.FileUnit;
import com.galdevex.stub.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

/** J40: a crash writes the report, uploads it (uplog) and deletes it once the server has it. */
public class CrashReportJobsTest extends JobCase {

	private SecurityManager before;

	/**
	 * The app ends its process after a crash (System.exit): here the threads that would do so stop
	 * for good instead, so the test run goes on.
	 */
	private static class NoExit extends SecurityManager {
		final Set<Thread> stopped = ConcurrentHashMap.newKeySet();

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			stopped.add(Thread.currentThread());
			while (true)
				LockSupport.park();
		}
	}

	@After
	public void allowExitAgain() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		System.setSecurityManager(before);
	}

	@Test
	public void aCrashIsReportedToTheServerAndTheReportDeleted() throws Exception {
		login("13800000000", "123456");
		File report = FileUnit.getTxtFilePath(RuntimeEnvironment.getApplication(), "error");
		String cause = "J40 崩溃 " + System.nanoTime();

		before = System.getSecurityManager();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		Thread.setDefaultUncaughtExceptionHandler(appCrashHandler);
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(cause);
		});
		crashing.setDaemon(true);
		crashing.start();// no handler of its own: MyApplication's CrashHandler takes it

		waitFor(() -> {
			String url = AppRunner.server.lastReport("13800000000");
			return url != null && text(url).contains(cause);
		});
		waitFor(() -> !report.exists());
		// the upload and, 2 s after the crash, the crashed thread end the process
		waitFor(() -> noExit.stopped.size() == 2 && noExit.stopped.contains(crashing));
	}

	private static String text(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
