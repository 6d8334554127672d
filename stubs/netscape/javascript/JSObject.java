/*
 * Stand-in for the browser Java plug-in's LiveConnect (netscape.javascript.JSObject): the page's
 * window, whose only form is userRegForm with the field certClassCheck. The field's value is the
 * system property certClassCheck; when it is unset or empty the page has no userRegForm.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;

public abstract class JSObject {

	public abstract Object getMember(String name);

	/** Evaluates a dotted member path such as "document.userRegForm"; null where a member is missing. */
	public abstract Object eval(String expression);

	public static JSObject getWindow(Applet applet) {
		String certClassCheck = System.getProperty("certClassCheck", "");
		Map<String, Object> document = certClassCheck.isEmpty() ? Map.of()
				: Map.of("userRegForm", new Node(Map.of("certClassCheck", new Node(Map.of("value", certClassCheck)))));
		return new Node(Map.of("document", new Node(document)));
	}

	private static final class Node extends JSObject {
		private final Map<String, Object> members;

		Node(Map<String, Object> members) {
			this.members = members;
		}

		public Object getMember(String name) {
			return members.get(name);
		}

		public Object eval(String expression) {
			Object value = this;
			for (String name : expression.split("\\.")) {
				if (!(value instanceof JSObject)) {
					return null;
				}
				value = ((JSObject) value).getMember(name);
			}
			return value;
		}
	}
}
