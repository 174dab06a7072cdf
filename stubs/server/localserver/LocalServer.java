package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the app's own server, which cannot be had here: its HTTP API (form or multipart
 * fields f, p, sid at ServerConfig.baseUrl) and its XMPP chat server, which hands out the chat
 * messages and the friend and group notices. One plain Java program on loopback:
 * HTTP on 127.0.0.1:18088 (/api, and uploads served back under /files/) and XMPP on
 * 127.0.0.1:5222. Data is kept in memory, uploads in a temporary directory. The sign-up and
 * reset codes, which the real server sends by SMS, are written to the log ("authcode <phone>
 * <code>"). p is RSA-encrypted by the app's RsaUtil with the public half of PRIVATE_KEY below.
 *
 * Run alone: java -cp <classes>:<gson jar> localserver.LocalServer (logs to stdout until killed).
 * Tests in the same JVM call start() (idempotent) and read the codes with authCode(phone).
 */
public class LocalServer
{
	static final int HTTP_PORT = 18088;
	static final int XMPP_PORT = 5222;

	/** The private half of the key whose public half is RsaUtil's (1024-bit, PKCS#8). */
	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAMbXN6EhNuvbgxQy"
			+ "E4m06aESwB9Sfe9JBPmDIDRVvZLVr6PaYRHF0KYv12hDxSwkK3zVrx1kM2veXCS/"
			+ "O7whiBWhSCToQum7keHtyJhyuxth+MehptfUQTzGcvWQWPq+BuINeyWLDC7TTGwK"
			+ "7xb5PS7kDAtm6ObxVUWP7AOWMsvRAgMBAAECgYAGb2asf0+wuGz4lVpOhZ1eCiZP"
			+ "nTLYMKvJi3XaW8AD5YiGrAWiNp23EytMg4z5Db6ejqfZMqn7XrnqsomzX/5wbh/z"
			+ "4/b6n85kbEFm9gegf+1SpCpVkwdOkJHNMKmGCQRyhIAxCUw1LSVWLgnqR8WpG+i0"
			+ "LZTzfHIwoIvyOTrjhQJBAPMCB4NQA7l00pJ9gYDB3p10eamPb8Haxf+UqeLZK1bR"
			+ "uLQNzd9deeZ5j79djetVSCvX+B4P/um/4V3QGQFsjhcCQQDReK9y2EYcD8FtqRZK"
			+ "Ifgk+cutYeiSO8k6c96CzoqpK82gEge1q8C19wfSYF9zil/zuuJeExMSH5TeZXLy"
			+ "yM5XAkBXh6WZINsWlAO9DEP3Ut2SrX+dGbNRijHDa5L9yOeZcBUtlcNP72WXJLYo"
			+ "YdRare8/C52thml1XM4acnhvUOClAkA2+NQacJWdoajijYBS/i0wDvoby1kMn3IE"
			+ "zAm2DFwpX1x8SJ8LV0Kgvm6oEDCcktDxlrb3d0wG8pDP+JG9E2PLAkBTuk+zS6VP"
			+ "aFfNpyCRTndRNUriuB+WhDJfeHmRqw6yxM98xWeb8YpXpX0wGL1Ik0Ha0gXe3K/Y"
			+ "W3DUGVjhYX0z";

	/**
	 * The codes are also kept as system properties, so that a test can read them even when
	 * another class loader of the same JVM (another Robolectric sandbox) runs the server.
	 */
	private static final String CODE_PROPERTY = "localserver.authcode.";

	private static boolean started;
	private static Path fileDir;
	private static PrivateKey privateKey;
	private static Api api;

	public static void main(String[] args) throws InterruptedException
	{
		start();
		Thread.currentThread().join();
	}

	/** Starts both listeners on daemon threads, once; later calls do nothing. */
	public static synchronized void start()
	{
		if (started)
		{
			return;
		}
		try
		{
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			fileDir = Files.createTempDirectory("localserver-files");
			api = new Api();
			final XmppServer xmpp = new XmppServer(api);
			api.connect(xmpp, LocalServer::saveUpload);
			// the host the app is told (lm.server.host), a loopback address: 127.0.0.1 unless set
			InetAddress loopback = InetAddress.getByName(System.getProperty("lm.server.host", "127.0.0.1"));

			final HttpServer http = HttpServer.create();
			final ServerSocket xmppSocket = new ServerSocket();
			try
			{
				http.bind(new InetSocketAddress(loopback, HTTP_PORT), 50);
				xmppSocket.bind(new InetSocketAddress(loopback, XMPP_PORT), 50);
			}
			catch (BindException e)
			{
				http.stop(0);
				xmppSocket.close();
				log("ports " + HTTP_PORT + "/" + XMPP_PORT + " already in use: another LocalServer is taken to be running (" + e.getMessage() + ")");
				started = true;
				return;
			}
			http.createContext("/api", LocalServer::handleApi);
			http.createContext("/files/", LocalServer::handleFile);
			ExecutorService pool = Executors.newCachedThreadPool(r ->
			{
				Thread t = new Thread(r, "localserver-http");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(pool);
			// HttpServer's dispatcher thread takes its daemon state from the thread that starts it
			Thread starter = new Thread(http::start, "localserver-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			Thread xmppThread = new Thread(() -> xmpp.listen(xmppSocket), "localserver-xmpp");
			xmppThread.setDaemon(true);
			xmppThread.start();
			started = true;
			String at = loopback.getHostAddress();
			log("listening: HTTP http://" + at + ":" + HTTP_PORT + "/api, XMPP " + at + ":" + XMPP_PORT + ", uploads in " + fileDir);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("LocalServer could not start", e);
		}
	}

	/** The last sign-up or reset code sent to this phone number (what the log shows), or null. */
	public static String authCode(String phonenum)
	{
		return System.getProperty(CODE_PROPERTY + phonenum);
	}

	static void codeSent(String phonenum, String code)
	{
		System.setProperty(CODE_PROPERTY + phonenum, code);
		log("authcode " + phonenum + " " + code);
	}

	static void log(String line)
	{
		System.out.println("[localserver] " + line);
	}

	// ---- HTTP

	private static void handleApi(HttpExchange ex) throws IOException
	{
		String reply;
		try
		{
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> form = new HashMap<String, String>();
			List<Api.Upload> uploads = new ArrayList<Api.Upload>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (ex.getRequestURI().getRawQuery() != null)
			{
				parseForm(ex.getRequestURI().getRawQuery(), form);
			}
			if (type != null && type.toLowerCase().startsWith("multipart/"))
			{
				parseMultipart(body, boundary(type), form, uploads);
			}
			else
			{
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			}
			String f = form.get("f");
			String p = decrypt(form.get("p"));
			String host = ex.getRequestHeaders().getFirst("Host");
			reply = api.call(f, p, form.get("sid"), uploads, host == null ? "127.0.0.1:" + HTTP_PORT : host);
			log("f=" + f + " p=" + p + " -> " + reply);
		}
		catch (RuntimeException e)
		{
			log("request failed: " + e);
			reply = "{\"rt\":0,\"info\":{},\"msg\":{\"code\":\"" + Api.BAD_PARAMS + "\",\"txt\":\"请求错误\"}}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private static void handleFile(HttpExchange ex) throws IOException
	{
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		Path file = fileDir.resolve(name).normalize();
		if (name.isEmpty() || name.contains("/") || !file.startsWith(fileDir) || !Files.isRegularFile(file))
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String type = Files.probeContentType(file);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		byte[] data = Files.readAllBytes(file);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(data);
		}
	}

	/** Keeps an upload under a unique name: "<resid>_<its file name>", served back by GET. */
	private static String saveUpload(Api.Upload up, int resid, String host) throws IOException
	{
		String base = up.fileName == null || up.fileName.isEmpty() ? "file" : up.fileName;
		base = base.substring(base.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String name = resid + "_" + base;
		Files.write(fileDir.resolve(name), up.data);
		return "http://" + host + "/files/" + name;
	}

	/** Undoes RsaUtil.encrypt: "###"-joined Base64 RSA blocks (EncodeUtil leaves the text as it is). */
	static String decrypt(String p)
	{
		if (p == null || p.isEmpty())
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			for (String block : p.split("###"))
			{
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				plain.write(cipher.doFinal(Base64.getDecoder().decode(block.trim().replace(' ', '+'))));
			}
			return new String(plain.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			log("p could not be decrypted: " + e);
			return null;
		}
	}

	private static void parseForm(String text, Map<String, String> form)
	{
		for (String pair : text.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType)
	{
		Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
		if (!m.find())
		{
			throw new IllegalArgumentException("multipart without boundary");
		}
		return m.group(2);
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Api.Upload> uploads)
	{
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0)
		{
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
			{
				break;
			}
			while (start < body.length && (body[start] == '\r' || body[start] == '\n'))
			{
				start++;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0)
			{
				break;
			}
			int end = next;
			if (end > start && body[end - 1] == '\n')
				end--;
			if (end > start && body[end - 1] == '\r')
				end--;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int skip = 4;
			if (headerEnd < 0 || headerEnd > end)
			{
				headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (headerEnd >= 0 && headerEnd <= end)
			{
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int from = Math.min(headerEnd + skip, end);
				byte[] content = java.util.Arrays.copyOfRange(body, from, end);
				String disposition = "";
				for (String h : headers.split("\r?\n"))
				{
					if (h.toLowerCase().startsWith("content-disposition:"))
					{
						disposition = h.substring(h.indexOf(':') + 1);
					}
				}
				Matcher name = NAME.matcher(disposition);
				Matcher file = FILE_NAME.matcher(disposition);
				if (name.find())
				{
					if (file.find())
						uploads.add(new Api.Upload(name.group(1), file.group(1), content));
					else
						form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
