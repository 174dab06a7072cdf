package localserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The chat server's XMPP side, as far as Smack 4.0.7 drives it for the app: STARTTLS, which it
 * requires, with the key pair in target/localserver.p12 that the build makes (password
 * "localserver", the tests' trust store), SASL PLAIN against the md5 that register stored,
 * resource binding, session, an empty roster, ping, and XEP-0013 (flexible offline message
 * retrieval). Every message is kept per recipient and handed out only through XEP-0013, which the
 * app polls every second. A newer binding of the same user ends the older stream with a bare
 * conflict error.
 */
class XmppServer
{
	static final String DOMAIN = "localhost.localdomain";
	private static final String OFFLINE = "http://jabber.org/protocol/offline";

	/** A message waiting for its recipient. */
	private static class Stored
	{
		final String id;
		final String from;
		final String to;
		final String body;

		Stored(String id, String from, String to, String body)
		{
			this.id = id;
			this.from = from;
			this.to = to;
			this.body = body;
		}
	}

	private final Api api;
	private final Map<String, LinkedHashMap<String, Stored>> offline = new HashMap<String, LinkedHashMap<String, Stored>>();
	private final Map<String, Session> bound = new HashMap<String, Session>();
	private final Map<String, String> lastNode = new HashMap<String, String>();
	private long seq;
	private SSLContext tls;

	XmppServer(Api api)
	{
		this.api = api;
	}

	static String jid(String uid)
	{
		return uid + "@" + DOMAIN;
	}

	/** The TLS context of the key pair the build made, read once. */
	private synchronized SSLContext tls() throws Exception
	{
		if (tls == null)
		{
			char[] password = "localserver".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream("target/localserver.p12"))
			{
				keys.load(in, password);
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
		}
		return tls;
	}

	/** Keeps a message for toUid, sent from fromUid's JID, with this JSON text as its body. */
	synchronized void store(String fromUid, String toUid, String body)
	{
		seq++;
		String node = String.valueOf(seq);
		LinkedHashMap<String, Stored> box = offline.get(toUid);
		if (box == null)
		{
			box = new LinkedHashMap<String, Stored>();
			offline.put(toUid, box);
		}
		box.put(node, new Stored("lm" + seq, jid(fromUid), jid(toUid), body));
		lastNode.put(toUid, node);
		LocalServer.log("xmpp queued for " + toUid + " from " + fromUid + ": " + body);
	}

	/** The node (push id) of the last message kept for uid, "" if none. */
	synchronized String lastPushId(String uid)
	{
		String node = lastNode.get(uid);
		return node == null ? "" : node;
	}

	void listen(ServerSocket server)
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				Thread t = new Thread(new Session(socket), "localserver-xmpp-" + socket.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				LocalServer.log("xmpp accept failed: " + e);
			}
		}
	}

	/** Binds a session to its user; an older session of that user gets the conflict error. */
	private void bind(Session s)
	{
		Session older;
		synchronized (this)
		{
			older = bound.put(s.uid, s);
		}
		if (older != null && older != s)
		{
			LocalServer.log("xmpp conflict: newer login of " + s.uid + " ends the older stream");
			older.conflict();
		}
	}

	private synchronized void unbind(Session s)
	{
		if (s.uid != null && bound.get(s.uid) == s)
		{
			bound.remove(s.uid);
		}
	}

	private synchronized List<Stored> messages(String uid)
	{
		LinkedHashMap<String, Stored> box = offline.get(uid);
		return box == null ? new ArrayList<Stored>() : new ArrayList<Stored>(box.values());
	}

	private synchronized List<String> nodes(String uid)
	{
		LinkedHashMap<String, Stored> box = offline.get(uid);
		return box == null ? new ArrayList<String>() : new ArrayList<String>(box.keySet());
	}

	private synchronized Stored message(String uid, String node)
	{
		LinkedHashMap<String, Stored> box = offline.get(uid);
		return box == null ? null : box.get(node);
	}

	private synchronized void remove(String uid, String node)
	{
		LinkedHashMap<String, Stored> box = offline.get(uid);
		if (box != null)
		{
			if (node == null)
				box.clear();
			else
				box.remove(node);
		}
	}

	/** One client connection. */
	private class Session implements Runnable
	{
		private Socket socket;
		private Writer out;
		private Xml.Reader reader;
		String uid;
		private String resource;
		private boolean authenticated;
		private int streams;

		Session(Socket socket) throws IOException
		{
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		public void run()
		{
			try
			{
				reader = new Xml.Reader(socket.getInputStream());
				Xml el;
				while ((el = reader.next()) != null)
				{
					if (el.name.startsWith("/"))
					{
						send("</stream:stream>");
						break;
					}
					handle(el);
				}
			}
			catch (Exception e)
			{
				if (!socket.isClosed())
				{
					LocalServer.log("xmpp session of " + uid + " ended: " + e);
				}
			}
			finally
			{
				unbind(this);
				close();
			}
		}

		private void handle(Xml el) throws Exception
		{
			String n = el.local();
			if (n.equals("stream"))
			{
				streams++;
				StringBuilder b = new StringBuilder();
				b.append("<?xml version='1.0' encoding='UTF-8'?>");
				b.append("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='ls");
				b.append(socket.getPort()).append('-').append(streams).append("' from='").append(DOMAIN).append("' version='1.0'>");
				b.append("<stream:features>");
				if (!(socket instanceof SSLSocket))
				{
					b.append("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
				}
				else if (!authenticated)
				{
					b.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
				}
				else
				{
					b.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>");
					b.append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
				}
				b.append("</stream:features>");
				send(b.toString());
			}
			else if (n.equals("starttls"))
			{
				send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
				SSLSocket secured = (SSLSocket) tls().getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				secured.setUseClientMode(false);
				socket = secured;
				out = new OutputStreamWriter(secured.getOutputStream(), StandardCharsets.UTF_8);
				reader = new Xml.Reader(secured.getInputStream());
			}
			else if (!(socket instanceof SSLSocket))
			{
				send("<stream:error><policy-violation xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			}
			else if (n.equals("auth"))
			{
				auth(el);
			}
			else if (n.equals("iq"))
			{
				if (authenticated)
				{
					iq(el);
				}
				else if (!"result".equals(el.attr("type")) && !"error".equals(el.attr("type")))
				{
					send(error(el, "auth", "not-authorized"));
				}
			}
			else if (n.equals("message"))
			{
				String to = el.attr("to");
				Xml body = el.child("body");
				if (authenticated && to != null && body != null)
				{
					String toUid = to.split("@")[0];
					if (api.userExists(toUid))
					{
						store(uid, toUid, body.text());
					}
				}
			}
			// presence: kept by no one here; the app only says it is unavailable
		}

		private void auth(Xml el) throws IOException
		{
			String failure = "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>";
			if (!"PLAIN".equals(el.attr("mechanism")))
			{
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><invalid-mechanism/></failure>");
				return;
			}
			String[] parts;
			try
			{
				byte[] raw = Base64.getMimeDecoder().decode(el.text().trim());
				parts = new String(raw, StandardCharsets.UTF_8).split("\u0000", -1);
			}
			catch (IllegalArgumentException e)
			{
				send(failure);
				return;
			}
			if (parts.length != 3)
			{
				send(failure);
				return;
			}
			String user = parts[1].split("@")[0];
			if (!api.checkPassword(user, parts[2]))
			{
				LocalServer.log("xmpp login refused for " + parts[1]);
				send(failure);
				return;
			}
			uid = user;
			authenticated = true;
			LocalServer.log("xmpp login " + uid);
			send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		}

		private void iq(Xml el) throws IOException
		{
			String type = el.attr("type");
			if ("result".equals(type) || "error".equals(type))
			{
				return;
			}
			Xml q = el.children.isEmpty() ? null : el.children.get(0);
			String ns = q == null ? "" : q.ns();
			if (ns == null)
			{
				ns = "";
			}
			if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind"))
			{
				Xml r = q.child("resource");
				resource = r == null || r.text().isEmpty() ? "Smack" : r.text();
				bind(this);
				send(result(el, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + Xml.esc(fullJid()) + "</jid></bind>"));
			}
			else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping"))
			{
				send(result(el, null));
			}
			else if (ns.equals("jabber:iq:roster"))
			{
				send(result(el, "get".equals(type) ? "<query xmlns='jabber:iq:roster'/>" : null));
			}
			else if (ns.equals("http://jabber.org/protocol/disco#info"))
			{
				discoInfo(el, q);
			}
			else if (ns.equals("http://jabber.org/protocol/disco#items"))
			{
				discoItems(el, q);
			}
			else if (ns.equals(OFFLINE))
			{
				offline(el, q);
			}
			else
			{
				send(error(el, "cancel", "service-unavailable"));
			}
		}

		private void discoInfo(Xml el, Xml q) throws IOException
		{
			String node = q.attr("node");
			StringBuilder b = new StringBuilder();
			if (OFFLINE.equals(node))
			{
				b.append("<query xmlns='http://jabber.org/protocol/disco#info' node='").append(OFFLINE).append("'>");
				b.append("<identity category='automation' type='message-list'/>");
				b.append("<feature var='").append(OFFLINE).append("'/>");
				b.append("<x xmlns='jabber:x:data' type='result'>");
				b.append("<field var='FORM_TYPE' type='hidden'><value>").append(OFFLINE).append("</value></field>");
				b.append("<field var='number_of_messages'><value>").append(nodes(uid).size()).append("</value></field>");
				b.append("</x></query>");
			}
			else
			{
				b.append("<query xmlns='http://jabber.org/protocol/disco#info'>");
				b.append("<identity category='server' type='im' name='localserver'/>");
				b.append("<feature var='http://jabber.org/protocol/disco#info'/>");
				b.append("<feature var='http://jabber.org/protocol/disco#items'/>");
				b.append("<feature var='").append(OFFLINE).append("'/>");
				b.append("<feature var='urn:xmpp:ping'/>");
				b.append("</query>");
			}
			send(result(el, b.toString()));
		}

		private void discoItems(Xml el, Xml q) throws IOException
		{
			String node = q.attr("node");
			StringBuilder b = new StringBuilder();
			if (OFFLINE.equals(node))
			{
				b.append("<query xmlns='http://jabber.org/protocol/disco#items' node='").append(OFFLINE).append("'>");
				synchronized (XmppServer.this)
				{
					for (Map.Entry<String, Stored> e : offlineBox(uid).entrySet())
					{
						b.append("<item jid='").append(Xml.esc(jid(uid))).append("' node='").append(Xml.esc(e.getKey()));
						b.append("' name='").append(Xml.esc(e.getValue().from)).append("'/>");
					}
				}
				b.append("</query>");
			}
			else
			{
				b.append("<query xmlns='http://jabber.org/protocol/disco#items'/>");
			}
			send(result(el, b.toString()));
		}

		/** XEP-0013 view, remove, fetch and purge; Smack 4.0.7 sends all of them as type get. */
		private void offline(Xml el, Xml q) throws IOException
		{
			if (q.child("fetch") != null)
			{
				for (String node : nodes(uid))
				{
					deliver(node, message(uid, node));
				}
			}
			if (q.child("purge") != null)
			{
				remove(uid, null);
			}
			for (Xml item : q.children)
			{
				if (!item.local().equals("item"))
				{
					continue;
				}
				String node = item.attr("node");
				if ("view".equals(item.attr("action")))
				{
					Stored m = message(uid, node);
					if (m != null)
					{
						deliver(node, m);
					}
				}
				else if ("remove".equals(item.attr("action")) && node != null)
				{
					remove(uid, node);
				}
			}
			send(result(el, null));
		}

		private void deliver(String node, Stored m) throws IOException
		{
			send("<message id='" + Xml.esc(m.id) + "' from='" + Xml.esc(m.from) + "' to='" + Xml.esc(m.to) + "' type='chat'>"
					+ "<body>" + Xml.esc(m.body) + "</body>"
					+ "<offline xmlns='" + OFFLINE + "'><item node='" + Xml.esc(node) + "'/></offline></message>");
		}

		private String fullJid()
		{
			return jid(uid) + "/" + (resource == null ? "Smack" : resource);
		}

		/** The reply comes from whom the request went to (no from when it went to no one). */
		private String head(Xml el, String type)
		{
			StringBuilder b = new StringBuilder("<iq type='").append(type).append("'");
			if (el.attr("id") != null)
			{
				b.append(" id='").append(Xml.esc(el.attr("id"))).append("'");
			}
			if (el.attr("to") != null)
			{
				b.append(" from='").append(Xml.esc(el.attr("to"))).append("'");
			}
			if (uid != null)
			{
				b.append(" to='").append(Xml.esc(fullJid())).append("'");
			}
			return b.toString();
		}

		private String result(Xml el, String payload)
		{
			return payload == null ? head(el, "result") + "/>" : head(el, "result") + ">" + payload + "</iq>";
		}

		private String error(Xml el, String type, String condition)
		{
			return head(el, "error") + "><error type='" + type + "'><" + condition
					+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
		}

		private void send(String xml) throws IOException
		{
			synchronized (out)
			{
				out.write(xml);
				out.flush();
			}
		}

		/** Ends this stream because the same user bound a newer one. */
		void conflict()
		{
			try
			{
				send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
			}
			catch (IOException e)
			{
				// already gone
			}
			close();
		}

		private void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// nothing left to do
			}
		}
	}

	private LinkedHashMap<String, Stored> offlineBox(String uid)
	{
		LinkedHashMap<String, Stored> box = offline.get(uid);
		return box == null ? new LinkedHashMap<String, Stored>() : box;
	}
}
