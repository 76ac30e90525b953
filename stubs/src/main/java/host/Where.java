// Stand-in of the host platform: evaluates a where expression on one entity of the model.
// Grammar: terms joined by && and ||, negated by !, grouped by parentheses; a term is a select key
// alone (true when it has a value other than FALSE) or "key OP value" with OP one of ==, !=, ~=
// (pattern with * and ?), !~= or matchlist ('a,b' followed by an optional separator).
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Where {
	private final Model _model;
	private final String _text;
	private final List<String> _tokens = new ArrayList<>();
	private int _pos;
	private Object _entity;

	public Where(Model model, String text) {
		_model = model;
		_text = text;
		tokenize();
	}

	public boolean test(Object entity) {
		_entity = entity;
		_pos = 0;
		boolean result = or();
		if (_pos < _tokens.size())
			throw new IllegalArgumentException("Invalid where clause near '" + _tokens.get(_pos) + "': " + _text);
		return result;
	}

	private void tokenize() {
		int i = 0;
		final int n = _text.length();
		while (i < n) {
			char c = _text.charAt(i);
			if (Character.isWhitespace(c)) {i++; continue;}
			String two = (i + 1 < n) ? _text.substring(i, i + 2) : "";
			if (_text.startsWith("!~=", i)) {_tokens.add("!~="); i += 3;}
			else if (two.equals("&&") || two.equals("||") || two.equals("==") || two.equals("!=") || two.equals("~=")) {_tokens.add(two); i += 2;}
			else if (c == '(' || c == ')' || c == '!') {_tokens.add(String.valueOf(c)); i++;}
			else if (c == '\'' || c == '"') {
				int end = _text.indexOf(c, i + 1);
				if (end < 0) throw new IllegalArgumentException("Unbalanced quote in where clause: " + _text);
				_tokens.add("\u0000" + _text.substring(i + 1, end));
				i = end + 1;
			} else {
				int start = i, depth = 0;
				while (i < n) {
					char d = _text.charAt(i);
					if (d == '[') depth++;
					else if (d == ']') depth--;
					else if (depth == 0 && (Character.isWhitespace(d) || "()!=~&|'\"".indexOf(d) >= 0)) break;
					i++;
				}
				_tokens.add(_text.substring(start, i));
			}
		}
	}

	private String peek() {return (_pos < _tokens.size()) ? _tokens.get(_pos) : null;}

	private String next() {
		if (_pos >= _tokens.size()) throw new IllegalArgumentException("Incomplete where clause: " + _text);
		return _tokens.get(_pos++);
	}

	private boolean or() {
		boolean result = and();
		while ("||".equals(peek())) {_pos++; result |= and();}
		return result;
	}

	private boolean and() {
		boolean result = not();
		while ("&&".equals(peek())) {_pos++; result &= not();}
		return result;
	}

	private boolean not() {
		if ("!".equals(peek())) {_pos++; return !not();}
		if ("(".equals(peek())) {
			_pos++;
			boolean result = or();
			if (!")".equals(next())) throw new IllegalArgumentException("Missing ')' in where clause: " + _text);
			return result;
		}
		return term();
	}

	private static String value(String token) {return token.startsWith("\u0000") ? token.substring(1) : token;}

	private boolean term() {
		List<String> values = _model.select(_entity, value(next()));
		String op = peek();
		if ("matchlist".equalsIgnoreCase(op)) {
			_pos++;
			String list = value(next());
			String separator = (null != peek() && peek().startsWith("\u0000")) ? value(next()) : ",";
			List<String> items = new ArrayList<>(Arrays.asList(list.split(Pattern.quote(separator))));
			items.removeIf(String::isEmpty);
			for (String v : values) if (items.contains(v)) return true;
			return false;
		}
		if (!"==".equals(op) && !"!=".equals(op) && !"~=".equals(op) && !"!~=".equals(op)) {
			for (String v : values) if (!v.isEmpty() && !v.equalsIgnoreCase("FALSE")) return true;
			return false;
		}
		_pos++;
		String expected = value(next());
		boolean pattern = op.contains("~");
		Pattern regex = Pattern.compile(Pattern.quote(expected).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
		boolean any = false;
		for (String v : values) any |= pattern ? regex.matcher(v).matches() : v.equals(expected);
		return op.startsWith("!") ? !any : any;
	}
}
