// Stand-in for the online service (see OnlineService): a tiny JSON reader and writer, so the
// stand-in needs nothing beyond the JDK. Objects are Maps, arrays Lists.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		return new Json(text).value();
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (peek() == '}') { i++; return m; }
			do {
				next();
				String k = string();
				next(); // ':'
				m.put(k, value());
			} while (next() == ',');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			if (peek() == ']') { i++; return l; }
			do l.add(value()); while (next() == ',');
			return l;
		}
		if (c == '"') return string();
		int start = i - 1;
		while (i < s.length() && ",]} \n\r\t".indexOf(s.charAt(i)) < 0) i++;
		String w = s.substring(start, i);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		// A number with an exponent but no point, such as 1e3, reaches Long.valueOf and throws,
		// although JSON allows it.
		return w.contains(".") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				// Only the u, n and t escapes are translated; any other escape gives the letter
				// itself, so \r reads as r, where JSON means a carriage return.
				c = s.charAt(i++);
				if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
				else if (c == 'n') c = '\n';
				else if (c == 't') c = '\t';
			}
			b.append(c);
		}
		return b.toString();
	}

	private char peek() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i);
	}

	private char next() {
		char c = peek();
		i++;
		return c;
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Iterable) {
			b.append('[');
			for (Object v : (Iterable<?>) o) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else {
			b.append(o);
		}
	}
}
