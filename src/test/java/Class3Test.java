/*
 * Checks that, with certClassCheck set to 3, the picker shows the class-3 note and refuses a
 * class-2 certificate and one without policies, each with a message box and nine nulls. It then
 * checks that the picker accepts the class-3 certificate and returns its picker alias first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.FutureTask;

import javax.swing.JLabel;

import org.junit.Test;

/** A page whose form asks for class-3 certificates only (certClassCheck "3"). */
public class Class3Test {

	@Test
	public void pickerTakesOnlyClass3Certificates() throws Exception {
		System.setProperty("certClassCheck", "3");
		C1SignerWrapper applet = BrowserPage.load();

		// A class-2 certificate, and one with no certificate policies at all.
		for (String storeAlias : new String[] { "class2-signing", "other-ca" }) {
			FutureTask<String[]> refused = Page.call(() -> applet.getCertDetails("DS"));
			assertEquals("Note:- Only Class-3 Certificate Allowed.", Page.await(JLabel.class).getText());
			Page.pick(storeAlias);
			Page.press("Ok");
			assertEquals("Please Select Class-3 Certificate Only!", Page.message());
			// A refused pick gives a result with no detail filled in.
			assertArrayEquals(new String[9], Page.result(refused));
		}

		FutureTask<String[]> taken = Page.call(() -> applet.getCertDetails("DS"));
		String alias = Page.pick("class3-signing");
		Page.press("Ok");
		assertEquals(alias, Page.result(taken)[0]);
	}
}
