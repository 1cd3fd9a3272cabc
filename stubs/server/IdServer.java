package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the ID server (not part of this project), on 127.0.0.1 with a free port. Its
 * 8192-bit RSA key pair, large enough for the app's value2 in one block, is loaded from
 * id_server_key.pem beside it (PKCS#8, made once with openssl genpkey).
 * <ul>
 * <li>/init: a new nonce and the public key (base64 X.509).</li>
 * <li>/create/?app_id=..&amp;ver=..&amp;value1=..&amp;value2=..: checks app_id and ver; value2
 * is decrypted with the private key and its signature "s" of an issued nonce is checked against
 * its public key "p". The uuid is value1 before its '0' padding (36 characters);
 * the answer is {"u":uuid,"t":tracking id} encrypted with the PRIVATE key, so that the app
 * decrypts it with the public key. Bad input answers {"succeeded":false}.</li>
 * </ul>
 */
public class IdServer {

	private static final int UUID_LENGTH = 36;

	private final HttpServer mServer;
	private final KeyPair mKeyPair;
	private final String mAppId;
	private final SecureRandom mRandom = new SecureRandom();
	private final Set<String> mNonces = ConcurrentHashMap.newKeySet();
	private final Map<String, String> mTrackingIds = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mDeviceKeys = new ConcurrentHashMap<String, String>();

	private IdServer(String appId) throws Exception {
		mAppId = appId;
		String pem = GameServer.read(IdServer.class.getResourceAsStream("id_server_key.pem"));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		mKeyPair = new KeyPair(factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())), key);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/init", this::init);
		mServer.createContext("/create", this::create);
		mServer.start();
	}

	public static IdServer start(String appId) throws Exception {
		return new IdServer(appId);
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getInitUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/init";
	}

	public String getCreateUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/create";
	}

	/** uuid -> tracking id of every id issued. */
	public Map<String, String> getIssued() {
		return mTrackingIds;
	}

	/** uuid -> the device public key whose signature verified when that uuid was issued. */
	public Map<String, String> getDeviceKeys() {
		return mDeviceKeys;
	}

	private void init(HttpExchange exchange) throws IOException {
		String nonce = Long.toHexString(mRandom.nextLong());
		mNonces.add(nonce);
		String publicKey = Base64.getEncoder().encodeToString(mKeyPair.getPublic().getEncoded());
		send(exchange, "{\"nonce\":\"" + nonce + "\",\"public_key\":\"" + publicKey + "\"}");
	}

	private void create(HttpExchange exchange) throws IOException {
		String answer = "{\"succeeded\":false}";
		try {
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = GameServer.parseForm(query);
			String value1 = params.get("value1");
			boolean valid = mAppId.equals(params.get("app_id")) && params.get("ver") != null && !params.get("ver").isEmpty()
					&& value1 != null && value1.length() >= UUID_LENGTH;
			String deviceKey = valid ? signedNonce(params.get("value2")) : null;
			if (deviceKey != null) {
				String uuid = UUID.fromString(value1.substring(0, UUID_LENGTH)).toString();
				mDeviceKeys.put(uuid, deviceKey);
				String ttid = mTrackingIds.get(uuid);
				if (ttid == null) {
					ttid = Long.toHexString(mRandom.nextLong());
					mTrackingIds.put(uuid, ttid);
				}
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, mKeyPair.getPrivate());
				byte[] value = cipher.doFinal(new JSONObject().put("u", uuid).put("t", ttid).toString().getBytes("UTF-8"));
				answer = new JSONObject().put("succeeded", true).put("value", Base64.getEncoder().encodeToString(value)).toString();
			}
		} catch (Exception e) {
			answer = "{\"succeeded\":false}";
		}
		send(exchange, answer);
	}

	/**
	 * value2 decrypts to {"p":public key,"s":signature}; answers p when s signs an issued nonce
	 * with p, else null (also for a missing or empty value2).
	 */
	private String signedNonce(String value2) throws Exception {
		if (value2 == null || value2.isEmpty()) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
		JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(value2)), "UTF-8"));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getMimeDecoder().decode(json.getString("p")))));
		byte[] sign = Base64.getMimeDecoder().decode(json.getString("s"));
		for (String nonce : mNonces) {
			signature.update(nonce.getBytes("UTF-8"));
			if (signature.verify(sign)) {
				return json.getString("p");
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
