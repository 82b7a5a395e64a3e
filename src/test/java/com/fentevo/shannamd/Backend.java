package com.fentevo.shannamd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs stubs/ShannaServer.java on 8080, empty, for one test; and the waits that the app's threads need. */
public class Backend extends ExternalResource {
	Process process;

	@Override
	protected void before() throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShannaServer.java", "8080")
				.redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	@Override
	protected void after() {
		process.destroyForcibly();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends the server's process a signal: STOP holds its replies back, CONT lets them go. */
	void signal(String name) throws Exception {
		new ProcessBuilder("kill", "-" + name, String.valueOf(process.pid())).start().waitFor();
	}

	/** Holds the server's replies back for the given time, as a slow network does. */
	public void stall(long millis) throws Exception {
		signal("STOP");
		new Thread(() -> {
			try {
				Thread.sleep(millis);
				signal("CONT");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** Calls a script directly with name, value pairs; returns its reply. */
	public String call(String script, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/iphone/" + script).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public String register(String email, String name) throws Exception {
		return call("register.php", "email", email, "password", "secret", "name", name);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Lets the app's threads of this type end (ten seconds at most), as a fast server's reply does, then drags the list before the
	 * main looper runs again; a drag lays the list out at once when its data has changed.
	 */
	public static void dragAfter(Class<? extends Thread> type, View list) throws Exception {
		awaitEnd(type);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** Lets the app's threads of this type end, ten seconds at most, without running the main looper. */
	public static void awaitEnd(Class<? extends Thread> type) throws Exception {
		for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream().anyMatch(type::isInstance); i++) {
			Thread.sleep(10);
		}
	}

	/** The message of the newest alert, or null. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	public static void awaitAlert(String message) throws Exception {
		await(() -> message.equals(alert()));
	}
}
