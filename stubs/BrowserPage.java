/*
 * Stand-in for the web page and the browser's Java plug-in: puts a C1SignerWrapper into a Frame,
 * calls init() and start() as the plug-in does, then calls the page method named by the first
 * argument with the remaining arguments as Strings, as the page's script does, prints what it
 * returns (an array one element a line) and exits.
 */
import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.Arrays;

public class BrowserPage {

	/** A new C1SignerWrapper in a shown Frame, init()ed and start()ed as the plug-in does. */
	public static C1SignerWrapper load() {
		C1SignerWrapper applet = new C1SignerWrapper();
		Frame frame = new Frame("Security");
		frame.add(applet);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public static void main(String[] args) throws Exception {
		C1SignerWrapper applet = load();
		Class<?>[] types = new Class<?>[args.length - 1];
		Arrays.fill(types, String.class);
		Method method = C1SignerWrapper.class.getMethod(args[0], types);
		Object result = method.invoke(applet, (Object[]) Arrays.copyOfRange(args, 1, args.length));
		for (Object line : result instanceof Object[] ? (Object[]) result : new Object[] { result }) {
			System.out.println(line);
		}
		System.exit(0);
	}
}
