/*
 * Checks what the start-up version check leaves behind: the home screen is still reached, and the
 * forced-update flag is set only when the server marks the latest version as forced. Each test
 * starts its own song server process through serve, using a copy of stubs/songs.txt with one line
 * swapped, and routes every RequestTask request through that server as a proxy. keepClient saves
 * the shared static client before each test. restore puts that client back and kills the server
 * process, so neither the proxy client nor the process carries over into other tests.
 */
package com.ralbetec.babybus.babysongfm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.loopj.android.http.AsyncHttpClient;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.veldalin.android.fw.net.RequestTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/** The start-up version check: Main asks the song server for the latest version, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The client RequestTask held before the test; serve replaces this shared static client, and
	 * restore reinstates it.
	 */
	private AsyncHttpClient client;
	private Process server;

	@Before
	public void keepClient() {
		client = RequestTask.getHttpClient();
	}

	@After
	public void restore() {
		RequestTask.setsHttpClient(client);
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void forcedLatestVersionSetsForceFlagThenHome() throws Exception {
		// Swapping the non-forced version line for a forced one makes the reply mark the latest
		// version as forced, so the launch must store true.
		serve("version|1|android|false", "version|1|android|true");

		assertNotNull(AppHost.launch(ConnectivityManager.TYPE_WIFI));
		assertTrue(AppHelper.getUpdateVersionIsForce());
	}

	@Test
	public void wrongSignOrNoServerStillGoesHome() throws Exception {
		// the server checks the sign with another key: every reply is code -1
		serve("key|YOUR_SIGN_KEY", "key|ANOTHER_KEY");
		assertNotNull(AppHost.launch(ConnectivityManager.TYPE_WIFI));
		assertFalse(AppHelper.getUpdateVersionIsForce());

		// waitFor after destroy makes sure the process has exited before the third launch, which
		// then has no server at all and is still expected to reach home.
		server.destroy();
		server.waitFor();
		assertNotNull(AppHost.launch(ConnectivityManager.TYPE_WIFI));
	}

	/**
	 * Starts a song server of this test's own on a free port, its data stubs/songs.txt with one line
	 * changed, and sends the app's requests there (as their proxy: the server answers them by path).
	 */
	private void serve(String line, String changed) throws Exception {
		// Every line equal to `line` is replaced by `changed` and every other line is kept, so if
		// nothing matches, the copy is identical to the stub file.
		Path data = Files.createTempFile("songs", ".txt");
		Files.write(data, Files.readAllLines(Paths.get("stubs/songs.txt")).stream()
				.map(l -> l.equals(line) ? changed : l).collect(Collectors.toList()));
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed straight away so that
		// the server process can bind that port itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder("java", "-Dsongserver.data=" + data, "stubs/server/SongServer.java", String.valueOf(port))
				.inheritIO().start();
		// Polls with a TCP connect every 100 ms (the sleep is the loop's update step) and stops at
		// the first success; after 30 s, the last connection error is rethrown.
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		// Installing this client replaces the shared one, so every later request in the test goes
		// through the local server until restore runs.
		AsyncHttpClient viaServer = new AsyncHttpClient();
		viaServer.setProxy("127.0.0.1", port);
		RequestTask.setsHttpClient(viaServer);
	}
}
