/*
 * Robolectric tests of the framework's HTTP helpers against a local HttpServer started fresh
 * before each test. They cover plain and DES-coded GET and POST, multipart upload, file download,
 * synchronous requests with extra headers, and the failure messages. Every callback writes into
 * result[0]; await pumps the main looper until that slot is set, then clears it so the next
 * request waits for a fresh answer. The server keeps a summary of each request in last, so tests
 * can check the method, content type, X-Baby header and body that actually went out.
 */
package com.veldalin.android.fw.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.veldalin.android.fw.code.DES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * Shared by the server and the client, so /des replies and coded bodies decode on both sides.
	 */
	private static final String KEY = "k3y-of-test";
	private HttpServer server;
	private String base;
	/** The last request the server saw: method, path, content type, then the body. */
	private volatile String last;
	/**
	 * A single slot: non-null means a callback has fired. await clears it, and the synchronous
	 * checks clear it by hand.
	 */
	private final Object[] result = new Object[1];
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * fail prefixes "fail " so that a failure can never equal an echoed body.
	 */
	private final Request.ResultProcess process = new Request.ResultProcess() {
		public void success(String content, Object... extras) {
			result[0] = content;
		}

		public void fail(Exception ex, Object... extras) {
			result[0] = "fail " + ex.getMessage();
		}
	};

	private final SyncRequest.ResultProcess syncProcess = new SyncRequest.ResultProcess() {
		public void success(String content, Object... extras) {
			result[0] = content;
		}

		public void fail(Exception ex, Object... extras) {
			result[0] = "fail " + ex.getMessage();
		}
	};

	/**
	 * GET answers its path (DES-coded under /des), POST answers its "string" field as sent, any other
	 * body is answered as it came; /broken answers 500 and /slow answers late.
	 */
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream body = ex.getRequestBody();
			// Reads the body byte by byte until end of stream, so that the body can be echoed
			// back.
			for (int b; (b = body.read()) != -1;) {
				in.write(b);
			}
			// The raw path keeps percent-escapes exactly as sent, which the encoding check relies
			// on.
			String path = ex.getRequestURI().getRawPath();
			String text = in.toString("UTF-8");
			// A missing X-Baby header prints as "null", which is how the header tests tell whether
			// it was sent.
			last = ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("X-Baby") + "\n" + text;
			String out = ex.getRequestMethod().equals("GET") ? path
					: text.startsWith("string=") ? URLDecoder.decode(text.substring(7), "UTF-8") : text;
			if (path.startsWith("/des")) {
				out = DES.encodeWithBase64(out, KEY);
			}
			// The 4-second delay outlasts the 1000 ms client timeout set in the failure test. If
			// the thread is interrupted, no response is sent.
			if (path.equals("/slow")) {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					return;
				}
			}
			byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(path.equals("/broken") ? 500 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Object await() {
		// Waits at most 40 seconds.
		AppHost.idleUntil(() -> result[0] != null, 40000);
		Object r = result[0];
		result[0] = null;
		return r;
	}

	@Test
	public void requestsReachTheServerAndComeBackDecoded() throws Exception {
		// The JSON object becomes key/value path segments in field order: {"a":1,"b":"x"} →
		// /api/a/1/b/x.
		SimpleHttpRequest.get(ctx, base + "/api/", "{\"a\":1,\"b\":\"x\"}", process);
		assertEquals("/api/a/1/b/x", await());
		SimpleHttpRequest.get(ctx, base + "/api/", "{\"b\":\"x y/小\"}", process);
		// Each value is percent-encoded as one segment: the space gives %20, the slash %2F, and 小
		// its UTF-8 bytes %E5%B0%8F.
		assertEquals("/api/b/x%20y%2F%E5%B0%8F", await());
		SimpleHttpRequest.post(ctx, base + "/api", "{\"a\":1}", process);
		assertEquals("{\"a\":1}", await());
		assertTrue(last.startsWith("POST /api application/x-www-form-urlencoded"));

		// The DES protocol: the request's json goes coded, the answer comes back coded.
		HttpRequest.get(ctx, base + "/des/", "{\"id\":7}", KEY, process);
		assertEquals("/des/id/7", await());
		// The /api reply is not coded by the server, but it echoes the coded "string" field.
		// Getting the JSON back therefore shows that the helper coded the body and decoded the
		// answer.
		HttpRequest.post(ctx, base + "/api", "{\"name\":\"小星星\"}", KEY, process);
		assertEquals("{\"name\":\"小星星\"}", await());
		String sent = URLDecoder.decode(last.substring(last.indexOf("string=") + 7), "UTF-8");
		assertEquals("{\"name\":\"小星星\"}", DES.decodeWithBase64(sent.getBytes(), KEY).replace("\0", ""));

		File photo = new File(ctx.getCacheDir(), "photo.txt");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("photo-bytes".getBytes());
		out.close();
		// The server echoes the raw multipart body, so both the file part and the desc field show
		// up in the answer.
		HttpRequest.upload(ctx, base + "/up", "{\"desc\":\"hi\"}", "photo", photo, process);
		String multipart = (String) await();
		assertTrue(last.startsWith("POST /up multipart/form-data"));
		assertTrue(multipart.contains("name=\"photo\"") && multipart.contains("photo-bytes"));
		assertTrue(multipart.contains("name=\"desc\"") && multipart.contains("hi"));

		String dir = new File(ctx.getCacheDir(), "down").getPath();
		// The file takes its name from the JSON "name" field and is saved in dir. Its content is
		// the GET path the server echoed.
		HttpRequest.downFile(ctx, base + "/files/", "{\"name\":\"song.lrc\"}", dir, new Request.DownloadResultProcess() {
			public void success(File file, Object... extras) {
				result[0] = file;
			}

			public void fail(Exception ex, Object... extras) {
				result[0] = ex;
			}
		});
		File saved = (File) await();
		assertEquals(new File(dir, "song.lrc"), saved);
		assertEquals("/files/name/song.lrc", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		HashMap<String, String> heads = new HashMap<String, String>();
		heads.put("X-Baby", "7");
		// A synchronous request fills result[0] before request() returns, so await is not used and
		// the slot is cleared by hand.
		SyncSimpleHttpRequest.createSyncPostTask(ctx, base + "/sync", "{\"s\":2}", syncProcess, heads).request();
		assertEquals("{\"s\":2}", result[0]);
		assertTrue(last.split("\n")[0].endsWith(" 7"));
		result[0] = null;

		// The heads go with their own request only.
		SimpleHttpRequest.get(ctx, base + "/api/", null, process, heads);
		await();
		assertTrue(last.split("\n")[0].endsWith(" 7"));
		SimpleHttpRequest.get(ctx, base + "/api/", null, process);
		await();
		assertTrue(last.split("\n")[0].endsWith(" null"));
	}

	@Test
	public void failuresReportTheFrameworkMessages() throws Exception {
		// A 500 reply maps to the framework's request-error message.
		HttpRequest.post(ctx, base + "/broken", "{}", KEY, process);
		assertEquals("fail 请求出错，请稍后重试", await());
		// The timeout is set on the shared client and stays in force for the later requests in
		// this test.
		RequestTask.getHttpClient().setTimeout(1000);
		SimpleHttpRequest.get(ctx, base + "/slow", null, process);
		assertEquals("fail 请求超时，请稍后重试", await());
		// With network -1 the request is never sent: last still holds the earlier GET /slow, which
		// was recorded before the server's delay.
		AppHost.setNetwork(-1);
		SimpleHttpRequest.post(ctx, base + "/api", "{}", process);
		assertEquals("fail 网络未连接，请检查网络设置", await());
		assertFalse(last.startsWith("POST /api"));
		// A sync request on a thread without a looper reports on the main thread too.
		Thread worker = new Thread(() -> SyncSimpleHttpRequest.createSyncPostTask(ctx, base + "/sync", "{}", syncProcess).request());
		worker.start();
		worker.join();
		assertEquals("fail 网络未连接，请检查网络设置", await());
		// Without a result callback the failure goes nowhere.
		SimpleHttpRequest.post(ctx, base + "/api", "{}", (Request.ResultProcess) null);
		AppHost.idleFor(100);
	}
}
