/*
 * Calls each job of one applet, loaded once for the class, and checks what it gives against values
 * read straight from the PKCS#12 store through Page. Jobs that open the picker run on their own
 * thread through Page.call. The test then clicks a row and presses a button, and Page.result
 * cancels any picker still showing before it waits. Picker rows are named alias, a dash and the
 * certificate's hashCode, so expected names are built the same way. Other jobs are called
 * directly, and their output is decrypted or verified with the store's own keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each job the page's script calls, on the applet as the plug-in loads it. */
public class JobsTest {

	/**
	 * Shared by every test, so all of them drive the same applet in the same Frame.
	 */
	private static C1SignerWrapper applet;

	@BeforeClass
	public static void load() {
		applet = BrowserPage.load();
	}

	@Test
	public void initShowsTheStoreWithUniqueAliasesAndCancelGivesNothing() throws Exception {
		FutureTask<String[]> details = Page.call(() -> applet.getCertDetails(""));
		List<String> expected = new ArrayList<>();
		for (String alias : Collections.list(Page.STORE.aliases())) {
			// The store's EC certificate is left out; the RSA ones are still listed.
			if (Page.cert(alias).getPublicKey() instanceof RSAPublicKey) {
				// A certificate whose hashCode is 12345 under alias class3-signing is listed as
				// "class3-signing - 12345".
				expected.add(alias + " - " + Page.cert(alias).hashCode());
			}
		}
		assertEquals(expected, Page.rows());
		Page.press("Cancel");
		// Cancel gives the same empty nine-element result as a refused pick.
		assertArrayEquals(new String[9], Page.result(details));
	}

	@Test
	public void getCertListGivesTheSigningSerials() throws Exception {
		String expected = "";
		for (String alias : Collections.list(Page.STORE.aliases())) {
			if (Page.cert(alias).getKeyUsage()[0] && Page.cert(alias).getPublicKey() instanceof RSAPublicKey) {
				// Each serial is lower-case hex followed by the separator "|~~|", so two signing
				// certificates give "a1|~~|b2|~~|", separator included after the last one.
				expected += Page.serial(alias).toLowerCase() + "|~~|";
			}
		}
		assertEquals(expected, applet.getCertList("DS"));
	}

	@Test
	public void getCertDetailsGivesThePickedCertificate() throws Exception {
		FutureTask<String[]> details = Page.call(() -> applet.getCertDetails("DS"));
		String alias = Page.pick("class3-signing");
		Page.press("Ok");
		X509Certificate cert = Page.cert("class3-signing");
		// Days and months are not zero-padded, and the day comes first.
		SimpleDateFormat date = new SimpleDateFormat("d/M/yyyy");
		// The thumbprint is the Base64 of the SHA-1 digest of the DER encoding, not the hex form.
		String thumbprint = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
		// Expected order: picker alias, modulus#exponent key, upper-case hex serial, issuer DN,
		// subject DN, expiry, start, thumbprint, then the purpose string passed in.
		assertArrayEquals(new String[] { alias, Page.publicKey("class3-signing"), Page.serial("class3-signing"),
				"CN=Security Test CA", "CN=Class 3 Signer, O=Security Test", date.format(cert.getNotAfter()),
				date.format(cert.getNotBefore()), thumbprint, "DS" }, Page.result(details));
	}

	@Test
	public void getCertDetailsWithPKSignsWithThePickedKey() throws Exception {
		FutureTask<String[]> details = Page.call(() -> applet.getCertDetailsWithPK("DS"));
		String alias = Page.pick("class3-signing");
		Page.press("Ok");
		String[] result = Page.result(details);
		assertEquals(alias, result[0]);
		// result[9] is a tenth element, an MD5withRSA signature of the fixed text "123456" made
		// with the picked key.
		assertTrue(Page.verifies("class3-signing", "123456", result[9]));
	}

	@Test
	public void getSignatureSignsWithThePickedCertificateOfThatSerial() throws Exception {
		// The serial is passed upper-case, as Page.serial gives it, and the picker still opens for
		// the user.
		FutureTask<String> signature = Page.call(() -> applet.getSignature("form data", Page.serial("class3-signing")));
		Page.pick("class3-signing");
		Page.press("Ok");
		// The result holds the Base64 signature and the modulus#exponent key, separated by one
		// space.
		String[] result = Page.result(signature).split(" ");
		assertTrue(Page.verifies("class3-signing", "form data", result[0]));
		assertEquals(Page.publicKey("class3-signing"), result[1]);
	}

	@Test
	public void verifySignatureAtServerAcceptsASignatureOfTheKey() throws Exception {
		// The signature is made in the test with the store's private key, so only the applet's
		// verification is under test.
		String signature = Page.sign("class2-signing", "hash data");
		assertTrue(applet.verifySignatureAtServer(signature, "hash data", Page.publicKey("class2-signing")));
	}

	@Test
	public void encryptDataNewEncryptsForThePublicKey() throws Exception {
		String cipherText = applet.encryptDataNew("secret", Page.publicKey("encryption"));
		assertEquals("secret", Page.decrypt("encryption", cipherText));
	}

	@Test
	public void decryptData11DecryptsWithTheKeyOfThatSerial() throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, Page.cert("encryption").getPublicKey());
		String cipherText = Base64.getEncoder().encodeToString(cipher.doFinal("secret".getBytes("UTF-8")));
		// The arguments are Base64 RSA/ECB/PKCS1Padding cipher text, the hex serial that selects
		// the private key, and a purpose string.
		assertEquals("secret", applet.decryptData11(cipherText, Page.serial("encryption"), "ENC"));
	}

	@Test
	public void desKeyEncryptsAndDecrypts() throws Exception {
		String key = applet.generateDesSymetricKey();
		String cipherText = applet.encryptDes("secret", key);
		// A plain JCE DESede cipher with the provider's default mode and padding must read
		// encryptDes output, keyed from the same Base64 key.
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Base64.getDecoder().decode(key))));
		assertEquals("secret", new String(cipher.doFinal(Base64.getDecoder().decode(cipherText))));
		assertEquals("secret", applet.decryptDes(cipherText, key));
	}
}
