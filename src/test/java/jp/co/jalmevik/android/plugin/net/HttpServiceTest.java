/*
 * Exercises HttpRequestService, the asynchronous calls Unity makes through the bound HTTP service,
 * and HTTPRequest, the blocking calls, against a local TestServer routed by handle. Each callback
 * is logged in order into mEvents. Recorder also keeps the last result, so a test can wait on it
 * with waitFor. setUp points the app at the server and starts MainActivity before creating the
 * service. Response headers, cookies and the OAuth signature are then checked against what the
 * server saw.
 */
package jp.co.jalmevik.android.plugin.net;

import static jp.co.jalmevik.android.plugin.AppStarter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.unity3d.player.UnityPlayer;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.TestServer;
import jp.co.jalmevik.android.plugin.appInfo.NotificationInfo;
import jp.co.jalmevik.android.plugin.common.HttpHeaderUtil;
import jp.co.jalmevik.android.plugin.common.TimeUtil;
import jp.co.jalmevik.android.plugin.usersetting.LocalNotificationManager;

/** The HTTP service and the blocking HTTP calls, as Unity uses them, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	private TestServer mServer;
	private MainActivity mActivity;
	private HttpRequestService mService;
	/**
	 * Callbacks append from other threads while the test thread reads, hence a copy-on-write list.
	 */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();
	/**
	 * The server thread writes the Authorization header of the last /echo request and the test
	 * thread reads it afterwards, hence volatile.
	 */
	private volatile String mAuthorization;

	/** Records what a request hands its listener, in order. */
	private class Recorder<T> implements HttpResponseListener<T> {
		/**
		 * Written on a callback thread and polled by waitFor. It is set only on success, so it
		 * stays null after an error.
		 */
		T result;

		@Override
		public void onSuccess(T result) {
			this.result = result;
			mEvents.add("success:" + result);
		}

		@Override
		public void onError() {
			mEvents.add("error");
		}

		@Override
		public void onRedirect(String redirectUrl) {
			mEvents.add("redirect:" + redirectUrl);
		}
	}

	@Before
	public void setUp() throws Exception {
		mServer = new TestServer(this::handle);
		AppStarter.pointAppAt(mServer.getUrl());
		mActivity = AppStarter.startMainActivity().get();
		// Web names the Unity object that header-driven messages go to, as the response header
		// test checks.
		HttpHeaderUtil.init("Web", new Handler(Looper.getMainLooper()));
		mService = new HttpRequestService(mActivity);
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	/**
	 * Routes by path alone, with no check of the method, so GET and POST reach the same answers;
	 * an unknown path gets 404.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The body is read even when unused, so a POST is fully consumed before the response goes
		// out.
		String requestBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		int status = 200;
		String body = "";
		switch (path) {
		case "/page":
			body = "hello";
			break;
		case "/moved":
			exchange.getResponseHeaders().add("Location", mServer.getUrl() + "/page");
			status = 302;
			break;
		case "/html":
			body = "<img src=\"/img/a.png\"><img src=\"/img/b.png\">";
			break;
		case "/echo":
		case "/echo/":
			// Keeps the full header for the signature test but echoes only its first six
			// characters, so the expected answer does not depend on the signature parameters.
			String auth = mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
			body = requestBody + "|" + (auth == null ? "" : auth.substring(0, 6));
			// Every echo sets a session cookie, which the post tests expect both in HTTPRequest's
			// store and in WebView's CookieManager.
			exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
			break;
		case "/json":
			body = "{\"id\":\"n1\",\"title\":\"T\",\"body\":\"B\",\"start\":1,\"end\":2,\"repeat\":\"0|9|1|1|*\"}";
			break;
		default:
			status = 404;
		}
		byte[] bytes = body.getBytes("UTF-8");
		// An empty body is sent with length -1, which the JDK server takes as no body; a length of
		// 0 would mean a chunked body instead.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void getsQueuedBeforeTheServiceConnectsAreSentOnceEachAcrossAReconnect() throws Exception {
		// This first call is made right after the service is created and must still be sent once
		// the connection arrives.
		mService.get(mServer.getUrl() + "/page", new Recorder<String>());
		assertTrue(waitFor(() -> !mEvents.isEmpty()));
		assertEquals(List.of("success:hello"), mEvents);

		// The service goes away; the next call binds again and waits for the new connection.
		mService.onServiceDisconnected(null);
		mService.get(mServer.getUrl() + "/page", new Recorder<String>());
		assertTrue(waitFor(() -> mEvents.size() > 1));
		// Waiting and then idling the main looper gives a duplicate send time to show up as a
		// third event before the list is compared.
		Thread.sleep(300);
		shadowIdle();
		assertEquals(List.of("success:hello", "success:hello"), mEvents);
	}

	@Test
	public void nonOkStatusEndsInOneError() throws Exception {
		mService.get(mServer.getUrl() + "/missing", new Recorder<String>());
		assertTrue(waitFor(() -> !mEvents.isEmpty()));
		// Leaves time for a second callback, such as a success after the error, to land before the
		// list is compared.
		Thread.sleep(100);
		shadowIdle();
		assertEquals(List.of("error"), mEvents);
	}

	@Test
	public void redirectReachesOnRedirectBeforeTheBody() throws Exception {
		mService.get(mServer.getUrl() + "/moved", new Recorder<String>());
		// The redirect is reported first with the Location URL, then the followed page's body
		// arrives as a success.
		assertTrue(waitFor(() -> mEvents.size() == 2));
		assertEquals(List.of("redirect:" + mServer.getUrl() + "/page", "success:hello"), mEvents);
	}

	@Test
	public void getHtmlPointsExistingLocalFilesAtFileUrls() throws Exception {
		File image = new File(mActivity.getFilesDir(), "img/a.png");
		image.getParentFile().mkdirs();
		new FileOutputStream(image).close();
		Recorder<String> recorder = new Recorder<String>();
		mService.getHtml(mServer.getUrl() + "/html", recorder);
		assertTrue(waitFor(() -> recorder.result != null));
		assertEquals("<img src=\"file://" + image.getAbsolutePath() + "\"><img src=\"/img/b.png\">", recorder.result);
	}

	@Test
	public void postSendsTheFormAndPostAuthSignsItAndSharesTheSessionCookie() throws Exception {
		Recorder<String> plain = new Recorder<String>();
		mService.post(mServer.getUrl() + "/echo", "a=1&b=2", plain);
		assertTrue(waitFor(() -> plain.result != null));
		// A plain post carries no Authorization, so the echo ends with a bare separator.
		assertEquals("a=1&b=2|", plain.result);

		Recorder<String> signed = new Recorder<String>();
		mService.postAuth(mServer.getUrl() + "/echo", "c=3", signed);
		assertTrue(waitFor(() -> signed.result != null));
		assertEquals("c=3|OAuth ", signed.result);
		// The session cookie lands in HTTPRequest's static store with the server's host as its
		// domain, and is copied to WebView's CookieManager as well.
		List<Cookie> cookies = HTTPRequest.store.getCookies();
		assertEquals("session", cookies.get(0).getName());
		assertEquals("127.0.0.1", cookies.get(0).getDomain());
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("session=s1"));
	}

	@Test
	public void getWithARestClassHandsBackTheParsedObject() throws Exception {
		Recorder<NotificationInfo> recorder = new Recorder<NotificationInfo>();
		// With a class argument, the JSON body is parsed into that type before onSuccess gets it.
		mService.get(mServer.getUrl() + "/json", NotificationInfo.class, recorder);
		assertTrue(waitFor(() -> recorder.result != null));
		assertEquals("n1", recorder.result.id);
		assertEquals("T", recorder.result.title);
	}

	/**
	 * The header commands, from a server that keeps the headers' case as written (the JDK's
	 * server does not).
	 */
	@Test
	public void responseHeadersDriveServerTimeHistorySoundAndNotifications() throws Exception {
		Calendar jan1 = Calendar.getInstance();
		jan1.set(jan1.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		// Midnight on January 1 of this year, in seconds; the notification window is that single
		// day, which holds the 9:00 time the repeat rule asks for.
		long start = jan1.getTimeInMillis() / 1000L;
		String json = "{\"id\":\"h1\",\"title\":\"From header\",\"body\":\"b\",\"start\":" + start + ",\"end\":" + (start + 86400) + ",\"repeat\":\"0|9|1|1|*\"}";
		// A hand-written response keeps the header names' mixed case. The sound and notification
		// values are URL-encoded, and the expected values show the app decoding them.
		String response = "HTTP/1.1 200 OK\r\nX-Pokesettings-AccessTime: 2000000000\r\nX-Pokecmd-History: no-record\r\n"
				+ "X-Pokecmd-Sound: " + URLEncoder.encode("sound?se=3&vol=1", "UTF-8") + "\r\n"
				+ "X-Pokecmd-Notification: " + URLEncoder.encode(json, "UTF-8") + "\r\n"
				+ "Content-Length: 2\r\nConnection: close\r\n\r\nok";
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket socket = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					// Reads the request head up to its blank line and ignores it, so the reply
					// goes out only after the client has finished writing.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						// the request is not needed
					}
					socket.getOutputStream().write(response.getBytes("UTF-8"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).start();
			mService.get("http://127.0.0.1:" + raw.getLocalPort() + "/", new Recorder<String>());
			// Both are awaited, since the body arriving does not by itself show that the
			// notification header has been handled.
			assertTrue(waitFor(() -> mEvents.contains("success:ok") && LocalNotificationManager.getNotification("h1") != null));
			// AccessTime sets the server clock: ServerTime keeps the raw value, and getServerTime
			// stays within a few seconds of it.
			assertEquals(Long.valueOf(2000000000L), TimeUtil.ServerTime);
			assertTrue(Math.abs(TimeUtil.getServerTime() - 2000000000L) < 5);
			// The no-record history header switches the history flag off.
			assertFalse(HttpHeaderUtil.mAddHistroy);
			String[] sound = UnityPlayer.messages.get(0);
			assertEquals("Web", sound[0]);
			assertEquals("uniwebview://playSound?se=3&vol=1", sound[2]);
			// The rule 0|9|1|1|* inside the one-day window from January 1 gives exactly one
			// notification time.
			assertEquals(1, LocalNotificationManager.getNotification("h1").getJSONArray("notifications").length());
			// ServerTime is static, so it is reset to keep later tests from reading this server
			// clock.
			TimeUtil.setServerTime(0L);
		}
	}

	@Test
	public void blockingRequestsGetPostAndDownload() throws Exception {
		HTTPRequest request = new HTTPRequest();
		assertEquals("hello", request.get(mServer.getUrl() + "/page"));
		// A blocking get returns the body, or null on a non-OK status.
		assertNull(request.get(mServer.getUrl() + "/missing"));
		// Unlike HttpRequestService.post, the blocking post is signed, and it also shares the
		// session cookie with WebView.
		assertEquals("x=1|OAuth ", request.post(mServer.getUrl() + "/echo", "x=1"));
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("session=s1"));

		File target = new File(mActivity.getCacheDir(), "dl/page.txt");
		// The target sits in a dl subdirectory that the test does not create; on a 404 no file is
		// left behind.
		request.fileDownload(mServer.getUrl() + "/page", target.getPath());
		assertEquals("hello", new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));
		File missing = new File(mActivity.getCacheDir(), "dl/missing.txt");
		request.fileDownload(mServer.getUrl() + "/missing", missing.getPath());
		assertFalse(missing.exists());
	}

	/** The signature an OAuth 1.0 server (RFC 5849) computes for the request must be the header's. */
	@Test
	public void postSignsTheRequestUrlAndQueryAsTheServerReadsThem() throws Exception {
		// The URL has a trailing slash and a query with + and ~, characters that form encoding and
		// RFC 3986 encoding treat differently.
		assertEquals("x=1|OAuth ", new HTTPRequest().post(mServer.getUrl() + "/echo/?q=a+b~", "x=1"));
		Map<String, String> params = new TreeMap<String, String>();
		// substring(6) drops the OAuth scheme, and each name="value" pair is unquoted and decoded
		// back to its raw value.
		for (String pair : mAuthorization.substring(6).split(", ")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], URLDecoder.decode(nameValue[1].replace("\"", ""), "UTF-8"));
		}
		// The signature itself stays out of the base string. The query parameter q, decoded as the
		// server reads it with + as a space, joins the oauth_ parameters.
		String signature = params.remove("oauth_signature");
		params.put("q", "a b~");
		// The TreeMap keeps the names sorted, as the normalized parameter string requires.
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(percent(param.getKey())).append('=').append(percent(param.getValue()));
		}
		// The base string is the method, the URL without its query, and the normalized parameters,
		// each percent-encoded and joined with &.
		String base = "POST&" + percent(mServer.getUrl() + "/echo/") + "&" + percent(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the consumer secret and the token secret, each percent-encoded and joined
		// with &.
		mac.init(new SecretKeySpec((percent(AppValues.CONSUMERSECRET) + "&" + percent(AppValues.TOKENSECRET)).getBytes("UTF-8"), "HmacSHA1"));
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), signature);
	}

	/** RFC 3986 percent-encoding. */
	private static String percent(String text) throws Exception {
		// URLEncoder does form encoding, so its + for a space, its unescaped * and its escaped ~
		// are turned into %20, %2A and ~.
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static void shadowIdle() {
		// Runs whatever is queued on the main looper, so callbacks posted there have landed before
		// an assertion.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
