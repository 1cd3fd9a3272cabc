package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server (not part of this project), on 127.0.0.1 with a free port. It
 * answers the routes the app calls, from the request and from the product list in products.json
 * beside it:
 * <ul>
 * <li>/purchase/andutl: utl=1 issues a payload for the social_id; utl=3 applies the purchase in
 * signed_data when its payload was issued, else answers "exception".</li>
 * <li>/purchase/menu_list, /purchase_au/menu_list: the Google or au product list.</li>
 * <li>/purchase_au/andutl: utl=1 issues a commodity id; utl=3 applies the item of the receipt
 * when receipt and signature are there, else answers "exception".</li>
 * <li>/login/registnotify, /login/unregistnotify: record the push registration; 401 without an
 * OAuth Authorization header.</li>
 * </ul>
 * A request without the session cookie gets one (for the host the app connects to).
 */
public class GameServer {

	private static final String EXCEPTION = "{\"Vals\":\"exception\"}";

	private final HttpServer mServer;
	private final JSONObject mProducts;
	private final Map<String, List<String>> mPayloads = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, String> mRegistrations = new ConcurrentHashMap<String, String>();
	private final List<String> mUnregistered = new CopyOnWriteArrayList<String>();
	private int mCommodityCount = 0;

	private GameServer() throws Exception {
		mProducts = new JSONObject(read(GameServer.class.getResourceAsStream("products.json")));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static GameServer start() throws Exception {
		return new GameServer();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** http://127.0.0.1:port */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The payloads issued for a social_id, oldest first. */
	public List<String> getPayloads(String socialId) {
		List<String> payloads = mPayloads.get(socialId);
		return payloads == null ? new ArrayList<String>() : payloads;
	}

	/** social_id -> registration id of the devices registered for push. */
	public Map<String, String> getRegistrations() {
		return mRegistrations;
	}

	/** The social_ids that unregistered from push, in order. */
	public List<String> getUnregistered() {
		return mUnregistered;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(read(exchange.getRequestBody()));
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		try {
			switch (path) {
			case "/purchase/andutl":
				body = googleUtl(form);
				break;
			case "/purchase/menu_list":
				body = menuList("google");
				break;
			case "/purchase_au/menu_list":
				body = menuList("au");
				break;
			case "/purchase_au/andutl":
				body = auUtl(form);
				break;
			case "/login/registnotify":
			case "/login/unregistnotify":
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !auth.startsWith("OAuth ")) {
					status = 401;
					body = "";
				} else if (path.endsWith("/registnotify")) {
					mRegistrations.put(form.get("social_id"), String.valueOf(form.get("registration")));
					body = "OK";
				} else {
					mRegistrations.remove(form.get("social_id"));
					mUnregistered.add(form.get("social_id"));
					body = "OK";
				}
				break;
			default:
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.contains("session=")) {
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String googleUtl(Map<String, String> form) throws Exception {
		String socialId = form.get("social_id");
		if ("1".equals(form.get("utl"))) {
			String payload = UUID.randomUUID().toString();
			List<String> payloads = mPayloads.get(socialId);
			if (payloads == null) {
				payloads = new CopyOnWriteArrayList<String>();
				mPayloads.put(socialId, payloads);
			}
			payloads.add(payload);
			return new JSONObject().put("Type", "typeSn").put("Vals", payload).toString();
		}
		String payload = form.get("payload");
		if (!"3".equals(form.get("utl")) || form.get("signature") == null || !getPayloads(socialId).contains(payload)) {
			return EXCEPTION;
		}
		JSONObject purchase = new JSONObject(form.get("signed_data"));
		JSONObject product = product("google", purchase.optString("productId"));
		if (product == null || !payload.equals(purchase.optString("obfuscatedAccountId"))) {
			return EXCEPTION;
		}
		String id = product.getString("product_id");
		return new JSONObject().put("Vals", product.getString("effects"))
				.put("Price", new JSONObject().put(id, product.getString("price")))
				.put("Point", new JSONObject().put(id, product.getString("points"))).toString();
	}

	private String auUtl(Map<String, String> form) throws Exception {
		if ("1".equals(form.get("utl"))) {
			synchronized (this) {
				mCommodityCount++;
			}
			return new JSONObject().put("Type", "typeSn").put("Vals", "commodity-" + form.get("social_id") + "-" + mCommodityCount).toString();
		}
		String receipt = form.get("receipt");
		if (!"3".equals(form.get("utl")) || receipt == null || receipt.isEmpty() || form.get("signature") == null || form.get("signature").isEmpty()) {
			return EXCEPTION;
		}
		Matcher item = Pattern.compile("<item_id>([^<]*)</item_id>").matcher(receipt);
		JSONObject product = item.find() ? product("au", item.group(1)) : null;
		return product == null ? EXCEPTION : new JSONObject().put("Vals", product.getString("effects")).toString();
	}

	private String menuList(String market) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray products = mProducts.getJSONArray(market);
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			list.put(new JSONObject().put("product_id", product.getString("product_id"))
					.put("title", product.getString("title")).put("price", product.getString("price")));
		}
		return list.toString();
	}

	private JSONObject product(String market, String productId) throws Exception {
		JSONArray products = mProducts.getJSONArray(market);
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("product_id").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
