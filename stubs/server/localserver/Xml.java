package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element of an XMPP stream, and a reader that cuts the client's stream into its
 * top-level elements. Enough of XML for what an XMPP client sends: tags, attributes, text,
 * the five named entities and character references; declarations and comments are skipped.
 */
class Xml
{
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Xml> children = new ArrayList<Xml>();
	final StringBuilder text = new StringBuilder();

	Xml(String name)
	{
		this.name = name;
	}

	/** The name without its prefix: "stream:features" gives "features". */
	String local()
	{
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	String attr(String key)
	{
		return attrs.get(key);
	}

	String ns()
	{
		return attrs.get("xmlns");
	}

	/** The first child with this local name, or null. */
	Xml child(String localName)
	{
		for (Xml c : children)
		{
			if (c.local().equals(localName))
			{
				return c;
			}
		}
		return null;
	}

	String text()
	{
		return text.toString();
	}

	static String esc(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&apos;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	static String unesc(String s)
	{
		if (s.indexOf('&') < 0)
		{
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0)
			{
				b.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("amp"))
				b.append('&');
			else if (ent.equals("lt"))
				b.append('<');
			else if (ent.equals("gt"))
				b.append('>');
			else if (ent.equals("quot"))
				b.append('"');
			else if (ent.equals("apos"))
				b.append('\'');
			else if (ent.startsWith("#x"))
				b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#"))
				b.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else
				b.append('&').append(ent).append(';');
			i = semi + 1;
		}
		return b.toString();
	}

	/**
	 * Reads the client's side of a stream. next() gives each top-level element whole; a stream
	 * header (also the second one after SASL) comes as an element named "stream:stream" without
	 * children, and the end of the stream as one named "/stream:stream"; null at the end of input.
	 */
	static class Reader
	{
		private final PushbackReader in;

		Reader(InputStream stream)
		{
			in = new PushbackReader(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)), 1);
		}

		Xml next() throws IOException
		{
			Deque<Xml> open = new ArrayDeque<Xml>();
			while (true)
			{
				int c = in.read();
				if (c < 0)
				{
					return null;
				}
				if (c != '<')
				{
					StringBuilder t = new StringBuilder();
					while (c >= 0 && c != '<')
					{
						t.append((char) c);
						c = in.read();
					}
					if (c == '<')
					{
						in.unread(c);
					}
					if (!open.isEmpty())
					{
						open.peek().text.append(unesc(t.toString()));
					}
					continue;
				}
				String tag = readTag();
				if (tag.startsWith("?") || tag.startsWith("!"))
				{
					continue;
				}
				if (tag.startsWith("/"))
				{
					String name = tag.substring(1).trim();
					if (open.isEmpty())
					{
						return new Xml("/" + name);
					}
					Xml done = open.pop();
					if (open.isEmpty())
					{
						return done;
					}
					continue;
				}
				boolean empty = tag.endsWith("/");
				Xml el = parseTag(empty ? tag.substring(0, tag.length() - 1) : tag);
				if (el.name.equals("stream:stream") || el.name.equals("stream"))
				{
					return el;
				}
				if (!open.isEmpty())
				{
					open.peek().children.add(el);
				}
				if (!empty)
				{
					open.push(el);
				}
				else if (open.isEmpty())
				{
					return el;
				}
			}
		}

		/** The text between '<' and the matching '>', quotes respected. */
		private String readTag() throws IOException
		{
			StringBuilder b = new StringBuilder();
			char quote = 0;
			while (true)
			{
				int c = in.read();
				if (c < 0)
				{
					throw new IOException("end of stream inside a tag");
				}
				if (quote != 0)
				{
					if (c == quote)
					{
						quote = 0;
					}
				}
				else if (c == '"' || c == '\'')
				{
					quote = (char) c;
				}
				else if (c == '>')
				{
					return b.toString();
				}
				b.append((char) c);
			}
		}

		private static Xml parseTag(String tag)
		{
			int i = 0;
			int n = tag.length();
			while (i < n && !Character.isWhitespace(tag.charAt(i)))
			{
				i++;
			}
			Xml el = new Xml(tag.substring(0, i));
			while (i < n)
			{
				while (i < n && Character.isWhitespace(tag.charAt(i)))
				{
					i++;
				}
				int eq = tag.indexOf('=', i);
				if (eq < 0)
				{
					break;
				}
				String key = tag.substring(i, eq).trim();
				int q = eq + 1;
				while (q < n && Character.isWhitespace(tag.charAt(q)))
				{
					q++;
				}
				if (q >= n)
				{
					break;
				}
				char quote = tag.charAt(q);
				int end = tag.indexOf(quote, q + 1);
				if (end < 0)
				{
					break;
				}
				el.attrs.put(key, unesc(tag.substring(q + 1, end)));
				i = end + 1;
			}
			return el;
		}
	}
}
