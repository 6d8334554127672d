import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * What the page's script and the user do around a job: the script's call runs on a thread of its
 * own while the user clicks in the picker and reads its message boxes. Expected values come from
 * the user's PKCS#12 file itself, not from the program.
 */
final class Page {

	private static final long WAIT_MILLIS = 20_000;

	static final KeyStore STORE = userStore();

	private static KeyStore userStore() {
		char[] password = Security.getProperty("sun.security.mscapi.storePassword").toCharArray();
		try (InputStream in = new FileInputStream(Security.getProperty("sun.security.mscapi.storeFile"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			return store;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static X509Certificate cert(String alias) throws Exception {
		return (X509Certificate) STORE.getCertificate(alias);
	}

	static PrivateKey privateKey(String alias) throws Exception {
		return (PrivateKey) STORE.getKey(alias, Security.getProperty("sun.security.mscapi.storePassword").toCharArray());
	}

	/** The page's form of a public key: "modulus#exponent". */
	static String publicKey(String alias) throws Exception {
		RSAPublicKey key = (RSAPublicKey) cert(alias).getPublicKey();
		return key.getModulus() + "#" + key.getPublicExponent();
	}

	static String serial(String alias) throws Exception {
		return cert(alias).getSerialNumber().toString(16).toUpperCase();
	}

	static String sign(String alias, String data) throws Exception {
		Signature signer = Signature.getInstance("MD5withRSA");
		signer.initSign(privateKey(alias));
		signer.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	static boolean verifies(String alias, String data, String signature) throws Exception {
		Signature verifier = Signature.getInstance("MD5withRSA");
		verifier.initVerify(cert(alias));
		verifier.update(data.getBytes());
		return verifier.verify(Base64.getDecoder().decode(signature));
	}

	/** Decrypts one Base64 block of RSA/ECB/PKCS1Padding with the alias's private key. */
	static String decrypt(String alias, String block) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey(alias));
		return new String(cipher.doFinal(Base64.getDecoder().decode(block)), "UTF-8");
	}

	/** Starts the page script's call; result() waits for what it returns. */
	static <T> FutureTask<T> call(Callable<T> job) {
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task).start();
		return task;
	}

	/** Cancels a picker that is still showing, then waits for the call's result. */
	static <T> T result(FutureTask<T> task) throws Exception {
		Thread.sleep(300);
		if (showing(CertPopUp.class) != null) {
			press("Cancel");
		}
		return task.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
	}

	/** The aliases the showing picker lists, in column 0. */
	static List<String> rows() throws Exception {
		JTable table = await(JTable.class);
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				rows.add((String) table.getValueAt(row, 0));
			}
		});
		return rows;
	}

	/** Clicks the picker's row of the store alias, renamed "alias - hashCode"; returns that name. */
	static String pick(String storeAlias) throws Exception {
		String alias = storeAlias + " - " + cert(storeAlias).hashCode();
		int row = rows().indexOf(alias);
		JTable table = await(JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = table.getCellRect(row, 0, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
						cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
		return alias;
	}

	/** Presses the picker's button with that text. */
	static void press(String text) throws Exception {
		CertPopUp picker = await(CertPopUp.class);
		for (AbstractButton button : all(picker, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				SwingUtilities.invokeLater(button::doClick);
				return;
			}
		}
		fail("no button " + text);
	}

	/** Reads and closes the message box that shows. */
	static String message() throws Exception {
		JOptionPane pane = await(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	static <T extends Component> T await(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		for (T found = showing(type); System.currentTimeMillis() < end; found = showing(type)) {
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing showing of " + type.getSimpleName());
	}

	private static <T extends Component> T showing(Class<T> type) {
		for (Window window : Window.getWindows()) {
			for (T found : all(window, type)) {
				if (found.isShowing()) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends Component> List<T> all(Component top, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(top)) {
			found.add(type.cast(top));
		}
		if (top instanceof Container) {
			for (Component child : ((Container) top).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}
}
