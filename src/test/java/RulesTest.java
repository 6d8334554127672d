/*
 * Covers the refusals. The picker rejects Ok with no row chosen, an expired certificate and one it
 * does not accept, each with a message box and nine nulls. Jobs fall back to the NO_CERTIFICATE
 * text, and a signature fails against altered data. DES decryption fails under the wrong key. Long
 * text is RSA-encrypted in several blocks that decryptData11 joins back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

/** The picker's checks and the error paths of the jobs. */
public class RulesTest {

	/**
	 * Text that getSignature and decryptData11 return in place of a result when no matching
	 * certificate is used, cancel included.
	 */
	private static final String NO_CERTIFICATE = "Use Default Digital Certificate For Signing";

	private static C1SignerWrapper applet;

	@BeforeClass
	public static void load() {
		applet = BrowserPage.load();
	}

	@Test
	public void pickerRefusesMissingExpiredAndUnlistedCertificates() throws Exception {
		// A null alias means Ok is pressed with no row selected.
		String[][] picks = { { null, "Please Select Certificate." }, { "expired-signing", "Certificate Has Been Expired" },
				{ "other-ca", "Certificate Not Valid!" } };
		for (String[] pick : picks) {
			FutureTask<String[]> details = Page.call(() -> applet.getCertDetails("DS"));
			if (pick[0] != null) {
				Page.pick(pick[0]);
			}
			Page.press("Ok");
			assertEquals(pick[1], Page.message());
			assertArrayEquals(new String[9], Page.result(details));
		}
	}

	@Test
	public void jobsRefuseOtherSerialsAlteredDataAndWrongKeys() throws Exception {
		FutureTask<String> signature = Page.call(() -> applet.getSignature("form data", Page.serial("class2-signing")));
		Page.pick("class3-signing");
		Page.press("Ok");
		// The picked certificate's serial differs from the requested one, so the fallback text
		// comes back instead of a signature.
		assertEquals(NO_CERTIFICATE, Page.result(signature));
		FutureTask<String> cancelled = Page.call(() -> applet.getSignature("form data", Page.serial("class3-signing")));
		Page.press("Cancel");
		assertEquals(NO_CERTIFICATE, Page.result(cancelled));

		String signed = Page.sign("class3-signing", "hash data");
		assertFalse(applet.verifySignatureAtServer(signed, "hash data!", Page.publicKey("class3-signing")));

		// "1234" is a serial the test expects no store certificate to carry.
		assertEquals(NO_CERTIFICATE, applet.decryptData11("AAAA", "1234", "ENC"));

		String cipherText = applet.encryptDes("secret", applet.generateDesSymetricKey());
		// A failed decryption comes back as the string "false", not as an exception.
		assertEquals("false", applet.decryptDes(cipherText, applet.generateDesSymetricKey()));
	}

	@Test
	public void textOfSixtyCharactersOrMoreGoesInBlocks() throws Exception {
		String plainText = "0123456789".repeat(13);
		String cipherText = applet.encryptDataNew(plainText, Page.publicKey("encryption"));
		// Blocks may be separated by more than one space and the text may have spaces at either
		// end, hence trim and " +".
		String[] blocks = cipherText.trim().split(" +");
		// 130 characters make three blocks: two full chunks and a remainder.
		assertEquals(3, blocks.length);
		String decrypted = "";
		for (String block : blocks) {
			decrypted += Page.decrypt("encryption", block);
		}
		assertEquals(plainText, decrypted);
		// decryptData11 takes the whole space-separated text and gives back the joined plain text.
		assertEquals(plainText, applet.decryptData11(cipherText, Page.serial("encryption"), "ENC"));
	}
}
