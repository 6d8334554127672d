/*
 * Stand-in for the Windows JRE's CryptoAPI key store, of which "Windows-MY" (the user's personal
 * certificates) is the nested class MY. load(null, null) reads the entries from the PKCS#12 file
 * named by the security properties sun.security.mscapi.storeFile and
 * sun.security.mscapi.storePassword; every answer comes from the field entries, so an alias
 * renamed through an entry's field alias is the one listed. The key password passed to getKey is
 * ignored, as on Windows. Members that no job calls throw UnsupportedOperationException.
 */
package sun.security.mscapi;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public abstract class KeyStore extends KeyStoreSpi {

	class KeyEntry {
		String alias;
		X509Certificate[] certChain;
		PrivateKey privateKey;
	}

	private final Collection<KeyEntry> entries = new ArrayList<>();

	public static final class MY extends KeyStore {
		public MY() {
		}
	}

	private KeyEntry find(String alias) {
		for (KeyEntry entry : entries) {
			if (entry.alias.equals(alias)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws java.io.IOException {
		char[] storePassword = Security.getProperty("sun.security.mscapi.storePassword").toCharArray();
		try (InputStream in = new FileInputStream(Security.getProperty("sun.security.mscapi.storeFile"))) {
			java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
			store.load(in, storePassword);
			entries.clear();
			for (String alias : Collections.list(store.aliases())) {
				if (store.isKeyEntry(alias)) {
					KeyEntry entry = new KeyEntry();
					entry.alias = alias;
					entry.privateKey = (PrivateKey) store.getKey(alias, storePassword);
					Certificate[] chain = store.getCertificateChain(alias);
					entry.certChain = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
					entries.add(entry);
				}
			}
		} catch (java.security.GeneralSecurityException e) {
			throw new java.io.IOException(e);
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		List<String> aliases = new ArrayList<>();
		for (KeyEntry entry : entries) {
			aliases.add(entry.alias);
		}
		return Collections.enumeration(aliases);
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		KeyEntry entry = find(alias);
		return entry == null ? null : entry.privateKey;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		KeyEntry entry = find(alias);
		return entry == null ? null : entry.certChain[0];
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// Throws here, whereas SunMSCAPI returns the entry's certificate chain.
		throw new UnsupportedOperationException();
	}

	@Override
	public int engineSize() {
		return entries.size();
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		// Throws here, whereas SunMSCAPI reports whether the alias is present.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		// Throws here, whereas SunMSCAPI reports whether the alias has a private key.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineDeleteEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		throw new UnsupportedOperationException();
	}
}
