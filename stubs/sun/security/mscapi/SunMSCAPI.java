/*
 * Stand-in for the Windows JRE's SunMSCAPI provider, which reaches Windows' CryptoAPI. Its key
 * store "Windows-MY" answers from a PKCS#12 file (see KeyStore); SecureRandom "Windows-PRNG",
 * Signature "MD5withRSA" and Cipher "RSA" hand on to the JDK's SUN, SunRsaSign and SunJCE services.
 */
package sun.security.mscapi;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public final class SunMSCAPI extends Provider {
	private static final long serialVersionUID = 1L;

	public SunMSCAPI() {
		super("SunMSCAPI", "1.0", "Stand-in for the Windows CryptoAPI provider");
		putService(new Service(this, "KeyStore", "Windows-MY", KeyStore.MY.class.getName(), null, null));
		handOn("SecureRandom", "Windows-PRNG", "SUN", "DRBG");
		handOn("Signature", "MD5withRSA", "SunRsaSign", "MD5withRSA");
		handOn("Cipher", "RSA", "SunJCE", "RSA");
	}

	private void handOn(String type, String algorithm, String jdkProvider, String jdkAlgorithm) {
		putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
				return Security.getProvider(jdkProvider).getService(type, jdkAlgorithm).newInstance(parameter);
			}
		});
	}
}
