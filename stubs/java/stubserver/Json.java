// Part of the server replacement in stubs/ (not the app): the little JSON it reads and writes, on the JDK alone.
package stubserver;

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

	/** Objects become maps, arrays lists, numbers and strings their text, true/false booleans. */
	static Object parse(String text) {
		Json p = new Json(text.trim());
		Object v = p.value();
		if (p.i != p.s.length()) {
			throw new IllegalArgumentException("trailing text at " + p.i);
		}
		return v;
	}

	private Object value() {
		skip();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			for (skip(); s.charAt(i) != '}'; skip()) {
				String k = string();
				skip();
				expect(':');
				m.put(k, value());
				skip();
				if (s.charAt(i) == ',') i++;
			}
			i++;
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			for (skip(); s.charAt(i) != ']'; skip()) {
				l.add(value());
				skip();
				if (s.charAt(i) == ',') i++;
			}
			i++;
			return l;
		}
		if (c == '"') return string();
		int start = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
		String word = s.substring(start, i);
		if (word.equals("null")) return null;
		if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
		Double.parseDouble(word);
		return word;
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: b.append(e);
			}
		}
		return b.toString();
	}

	private void expect(char c) {
		if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(o, b);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (v == null) {
			b.append("null");
		} else {
			// Every other value, including Boolean and the number text that parse returns, is
			// written as a quoted string, so a parsed true is written back as "true" rather than
			// the bare JSON literal true.
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
