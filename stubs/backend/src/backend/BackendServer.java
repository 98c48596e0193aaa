/*
 * Backend stand-in for this project (jcsaler): the HTTP side of the replacement for the app's
 * backend, which can't be had. It listens on ports 80 (http) and 443 (https) of the address
 * api.example resolves to (give the JVM -Djdk.net.hosts.file=stubs/hosts: every host the app names
 * maps there), reads its seed from stubs/backend/seed.json and hands the calls to Backend. Its TLS
 * key is target/stand-in.p12, which the build makes (keytool) and the tests trust; the endpoints
 * that take a password or a verification code answer only over https. Started by the tests
 * (startOnce) or on its own:
 *   MAVEN_OPTS=-Djdk.net.hosts.file=stubs/hosts mvn -q test-compile exec:java \
 *       -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 *
 * Wire format: form POSTs with conditionParam and pageParam (JSON text); the reply is the JSON text
 * wrapped as a string literal in which only the quotes are escaped (what Util4String.validateJsonStr
 * undoes), "error":1 for success, else "error":0 and "msg". Uploads (multipart, field "header" or
 * "file") reply plain JSON {"fileName": "<absolute URL>"}; GET serves stored files and Browser/<id>.
 * Test hooks: GET /stub/sms?phone=P (the last code sent to P), GET /stub/release?appUser=A&versions=V
 * (adds a new latest release, replies its appUrl).
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class BackendServer {

	private static final String SEED = "stubs/backend/seed.json";
	private static final String KEYSTORE = "target/stand-in.p12";
	private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();
	private static final Set<String> HTTPS_ONLY = Set.of("/login/doLogin.action", "/registApp/createUser.action",
			"/user/forgetPassword.action", "/memberSetting/securityCenter.action");
	/** Set once the server runs: Robolectric sandboxes each have their own statics, not their own system properties. */
	private static final String STARTED = "backend.stand-in.started";
	private static final String UPLOAD = "/upload/file/UploadFileForSerlet";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Backend backend;

	private BackendServer(Backend backend) {
		this.backend = backend;
	}

	/** Starts the stand-in unless this JVM already runs it (the working directory is the project root). */
	public static void startOnce() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) return;
			try {
				start(Paths.get(SEED));
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in did not start (port 80 or 443 of api.example taken? "
						+ "-Djdk.net.hosts.file=stubs/hosts given? " + KEYSTORE + " made by the build?): " + e, e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args.length > 0 ? args[0] : SEED));
		System.out.println("backend stand-in listening on http://" + server.getAddress().getAddress().getHostAddress()
				+ ":80/ and https://" + server.getAddress().getAddress().getHostAddress() + ":443/");
	}

	private static HttpServer start(Path seedFile) throws IOException {
		JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
		BackendServer standIn = new BackendServer(new Backend(seed));
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 64);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", standIn::handle);
		secure.setExecutor(executor);
		secure.start();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 64);
		server.createContext("/", standIn::handle);
		server.setExecutor(executor);
		server.start();
		return server;
	}

	/** TLS with the key the build made, from the first provider that has it (Conscrypt under Robolectric). */
	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEYSTORE_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// From the raw target: java.net.URI reads "//customer/x.action" as a host "customer".
			String target = ex.getRequestURI().toString().replaceFirst("^[A-Za-z]+://[^/]*", "").replaceFirst("[?#].*", "");
			String path = URLDecoder.decode(target.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (HTTPS_ONLY.contains(path) && !(ex instanceof HttpsExchange)) {
				send(ex, 403, "text/plain;charset=UTF-8", "https only".getBytes(StandardCharsets.UTF_8));
			} else if (backend.hasEndpoint(path)) {
				Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
				form.putAll(query);
				JsonObject condition, page;
				try {
					condition = object(form.get("conditionParam"));
					page = object(form.get("pageParam"));
				} catch (RuntimeException e) {
					condition = page = null;
				}
				String json = GSON.toJson(condition == null ? Backend.fail("请求参数格式有误") : backend.call(path, condition, page));
				send(ex, 200, "application/json;charset=UTF-8", ("\"" + json.replace("\"", "\\\"") + "\"").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(UPLOAD) && "POST".equals(ex.getRequestMethod())) {
				upload(ex, body);
			} else if (path.equals("/stub/sms")) {
				String code = backend.smsCode(query.get("phone"));
				send(ex, code == null ? 404 : 200, "text/plain;charset=UTF-8",
						(code == null ? "no code sent to that phone" : code).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/stub/release") && query.get("appUser") != null && query.get("versions") != null) {
				String appUrl = backend.addRelease(query.get("appUser"), query.get("versions"));
				send(ex, 200, "text/plain;charset=UTF-8", appUrl.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Browser/") && backend.articlePage(path.substring(9)) != null) {
				send(ex, 200, "text/html;charset=UTF-8", backend.articlePage(path.substring(9)).getBytes(StandardCharsets.UTF_8));
			} else if (backend.files.containsKey(path)) {
				send(ex, 200, contentType(path), backend.files.get(path));
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Stores the part named "header" or "file" of a multipart body; replies its absolute URL. */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		byte[] delimiter = boundary.find() ? ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1) : null;
		int at = delimiter == null ? -1 : indexOf(body, delimiter, 0);
		while (at >= 0) {
			int headersStart = at + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (next < 0) break;
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			if (name.find() && (name.group(1).equals("header") || name.group(1).equals("file"))) {
				Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				byte[] bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String path = backend.storeUpload(fileName.find() ? fileName.group(1) : null, bytes);
				JsonObject reply = new JsonObject();
				reply.addProperty("fileName", "http://api.example" + path);
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			at = next;
		}
		send(ex, 400, "application/json;charset=UTF-8", GSON.toJson(Backend.fail("没有收到上传的文件")).getBytes(StandardCharsets.UTF_8));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<>();
		if (text == null || text.isEmpty()) return fields;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static JsonObject object(String json) {
		return json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
