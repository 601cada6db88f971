package es.lorlavan.paysys.Utils;

/**
 * The server escapes the XML it returns inside its answer as HTML entities; this turns them back
 * into characters (&amp;lt; to &lt;, &amp;#233; to é, ...).
 */
public class RedCLSConversionHTML {

	public static String realizarConversionDeHtml(String html) {
		if (html == null) return null;
		StringBuilder out = new StringBuilder(html.length());
		int i = 0;
		while (i < html.length()) {
			char c = html.charAt(i);
			int end = c == '&' ? html.indexOf(';', i) : -1;
			if (end > i && end - i <= 10) {
				String entity = html.substring(i + 1, end);
				String repl = null;
				if (entity.equals("lt")) repl = "<";
				else if (entity.equals("gt")) repl = ">";
				else if (entity.equals("amp")) repl = "&";
				else if (entity.equals("quot")) repl = "\"";
				else if (entity.equals("apos")) repl = "'";
				else if (entity.startsWith("#x") || entity.startsWith("#X")) {
					try {
						repl = String.valueOf((char) Integer.parseInt(entity.substring(2), 16));
					} catch (NumberFormatException e) {
						repl = null;
					}
				} else if (entity.startsWith("#")) {
					try {
						repl = String.valueOf((char) Integer.parseInt(entity.substring(1)));
					} catch (NumberFormatException e) {
						repl = null;
					}
				}
				if (repl != null) {
					out.append(repl);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
