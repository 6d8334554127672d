/*
 * Exposes browser-callable signing, encryption and certificate-lookup operations backed by the
 * Windows personal certificate store. init must run first: it loads the store once into a static
 * field, rewrites entry aliases, sizes the host frame and reads an optional certificate-class
 * setting from the page form. The RSA operations pass through to C1Signer with keys found by
 * serial number or chosen in a CertPopUp dialog. The DESede methods are standalone, and the key
 * string from generateDesSymetricKey is the key argument for encryptDes and decryptDes. split
 * parses the space-separated ciphertext blocks and the "modulus#exponent" public key strings.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import net.iharder.Base64;
import netscape.javascript.JSObject;

public class C1SignerWrapper extends JApplet {
	private static final long serialVersionUID = 8624521942204177193L;
	/**
	 * Static, so every applet instance in the same JVM shares one loaded store, and the load and
	 * alias rewrite happen only once.
	 */
	private static KeyStore ks = null;
	private static Frame parentFrame = null;
	JSObject jsobject;
	/**
	 * Stays null unless the page has a userRegForm; getCertDetails and getCertDetailsWithPK choose
	 * the CertPopUp constructor by whether it is null.
	 */
	private static String certClassCheck = null;
	
	@Override
	public void init() {
		System.out.println("Applet Initialized ...........");
		// All steps share one try, so a failure at any step, such as a missing frame or form
		// field, skips every later step.
		try {
			jsobject = JSObject.getWindow(this);
			if (ks == null) {
				ks = KeyStore.getInstance("Windows-MY");
				ks.load(null, null);
				
				C1SignerWrapper.changeAliasesName(ks);
			}
			parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
			parentFrame.setSize(new Dimension(750, 230));
			
			JSObject formObject = (JSObject) jsobject.eval("document.userRegForm");
			if (formObject != null) {
				JSObject certClassField = (JSObject) formObject.getMember("certClassCheck");
				certClassCheck = (String) certClassField.getMember("value");
				System.out.println("properties for certificate class check-->>>>" + certClassCheck);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the certificate whose serial number matches certSrNo after trimming and ignoring
	 * case, then RSA-decrypts each block of cipherText with its private key and joins the results.
	 * certSrNo must be non-null. If no certificate matches, a fixed message is returned instead of
	 * plaintext.
	 */
	public String decryptData11(String cipherText, String certSrNo, String keyType) {
		C1Signer csign = new C1Signer();
		String retVal = null;
		String alias = null;
		boolean certFound = false;
		CertBean[] certBeans = csign.getCertDetails(ks, keyType);
		
		System.out.println("input cert serial no===>" + certSrNo.trim());
		
		for (int i = 0; i < certBeans.length; i++) {
			if (certBeans[i].getSerialNo().trim().equalsIgnoreCase(certSrNo.trim())) {
				alias = certBeans[i].getAliasName();
				certFound = true;
				break;
			}
		}
		
		PrivateKey pvtKey = null;
		if (certFound) {
			// The empty string is the key password for the Windows store entry.
			pvtKey = csign.getCertPrivateKey(alias, "", ks);
			System.out.println("pvtKey=====>" + pvtKey);
			
			String plainText = "";
			// StringTokenizer treats each character of the delimiter as a separator, so any run of
			// spaces splits blocks. This matches the separator that encryptDataNew appends.
			String[] encText = C1SignerWrapper.split(cipherText, "    ");			
			
			for (int j = 0; j < encText.length; j++) {
				if (encText[j] == null || encText[j].trim().equals("")) {
				} else {
				plainText = plainText + csign.decryptData(encText[j], pvtKey, ks.getProvider());
				}
				// If cipherText yields no tokens, the loop never runs and retVal stays null.
				retVal = plainText;
			}
		} else {
			retVal = "Use Default Digital Certificate For Signing";
		}
		
		System.out.println("retVal--" + retVal);
		csign = null;
		pvtKey = null;
		certBeans = null;
		
		return retVal;
	}
	
	/**
	 * Reverses encryptDes. It returns the string "false" on any failure, including a key that
	 * decodes to fewer than the 24 bytes DESedeKeySpec needs.
	 */
	public String decryptDes(String cipherText, String key) {
		String decData = null;
		
		try {
			byte[] rawkey = Base64.decode(key);
			System.out.println("rawkey = " + rawkey.length);
			
			DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key1 = keyfactory.generateSecret(keyspec);
			// The bare "DESede" name uses the provider's default mode and padding, which match
			// here only because encryptDes builds its cipher the same way.
			Cipher dcipher = Cipher.getInstance("DESede");
			
			// Requires the SunMSCAPI provider, which exists only on Windows JREs, or the catch
			// returns "false".
			SecureRandom secureRandom = SecureRandom.getInstance("Windows-PRNG", "SunMSCAPI");
			secureRandom.setSeed(123456L);
			dcipher.init(Cipher.DECRYPT_MODE, key1, secureRandom);		
			
			byte[] bytArr = null;
			byte[] inputBytes = Base64.decode(cipherText);
			System.out.println("inputBytes length = " + inputBytes.length);
			
			bytArr = dcipher.doFinal(inputBytes);
			System.out.println("bytArr length = " + bytArr.length);
			System.out.println("bytArr in String = " + new String(bytArr));
			// Decodes with the platform default charset, mirroring the getBytes call in
			// encryptDes.
			decData = new String(bytArr);
		} catch (Exception e) {
			System.out.println("Exception occured decryptDes() = " + e.getMessage());
			e.printStackTrace();
			decData = "false";
		}
		
		return decData;
	}
	
	/**
	 * Asks the user to pick a signing certificate. It signs data only if the chosen certificate's
	 * serial number exactly equals certSrNo, case included, unlike the trimmed, case-insensitive
	 * match in decryptData11.
	 */
	public String getSignature(String data, String certSrNo) throws Exception {
		C1Signer csign = new C1Signer();
		String retVal = null;
		String alias = null;
		
		CertPopUp cp = new CertPopUp(parentFrame, ks, "DS");
		alias = cp.getAlias();
		String strCertSrNo = cp.getCertSrNo();	
		
		System.out.println("Selected Certificate is :>>" + alias);
		System.out.println("Selected certSrNo is :>>" + strCertSrNo);
		System.out.println("Selected DB certSrNo is :>>" + certSrNo);
		
		if (strCertSrNo == null || !strCertSrNo.equals(certSrNo)) {
			retVal = "Use Default Digital Certificate For Signing";
		} else {		
			System.out.println("Data to be signed:>>" + data);
			
			PrivateKey pvtKey = csign.getCertPrivateKey(alias, "", ks);
			String signedData = csign.getSignature(pvtKey, data, ks.getProvider());
			System.out.println("Signature Text is::>>" + signedData);
			// The result is the signature and the popup's public key string, separated by one
			// space.
			retVal = signedData + " " + cp.getPublicKey();
			
			pvtKey = null;
		}
		
		csign = null;
		cp = null;
		
		return retVal;
	}

	/**
	 * strPublicKey must hold at least two "#"-separated decimal numbers, modulus then exponent,
	 * because BigInteger(String) parses base 10. ks must already be loaded by init, since its
	 * provider is passed to the verifier.
	 */
	public boolean verifySignatureAtServer(String signedData, String hashData, String strPublicKey) throws Exception {
		C1Signer csign = new C1Signer();
		boolean retVal = false;
		
		String[] pubKey = C1SignerWrapper.split(strPublicKey, "#");
		String strMod = pubKey[0];
		String strExp = pubKey[1];
		
		BigInteger biMod = new BigInteger(strMod);
		BigInteger biExp = new BigInteger(strExp);
		
		RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(biMod, biExp);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pk1 = keyFactory.generatePublic(rsaKeySpec);
		System.out.println("=======Public Key======" + pk1);
		
		boolean verifySign = csign.verifySignature(pk1, signedData, hashData, ks.getProvider());
		System.out.println("Signature validation:>>" + verifySign);
		retVal = verifySign;
		
		csign = null;
		biMod = null;
		biExp = null;
		rsaKeySpec = null;
		keyFactory = null;
		pk1 = null;
		
		return retVal;
	}
	
	/**
	 * RSA-encrypts plainText under a "modulus#exponent" public key, in 60-character blocks when
	 * the text is 60 characters or longer.
	 */
	public String encryptDataNew(String plainText,String strPublicKey) throws Exception {
		System.out.println("inside EncryptData of applet C1Signerwrapper");
		C1Signer csign = new C1Signer();
		System.out.println("plain Text :>>" + plainText);
		
		String[] arrPubKey = C1SignerWrapper.split(strPublicKey, "#");
		String strMod = arrPubKey[0];
		String strExp = arrPubKey[1];
		
		// Drops the last four characters when the exponent contains "null", so "65537null" becomes
		// "65537".
		if(strExp.indexOf("null")>=0){
			strExp = strExp.substring(0, (strExp.length()-4));
		}
		
		BigInteger biMod = new BigInteger(strMod);
		BigInteger biExp = new BigInteger(strExp);
		
		RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(biMod, biExp);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(rsaKeySpec);
		System.out.println("=======Public Key======" + pubKey);		
		
		String ciphertext = "";		
		if (plainText.length() >= 60) {						
			// For 130 characters, ceil(130/60) = 3 blocks of 60, 60 and 10. For exactly 60, one
			// block holds the whole text.
			int noOfBlocks = (int) Math.ceil(((double) plainText.length()) / 60.0);
			System.out.println("-------NoOfBlocks--------" + noOfBlocks);
			
			for (int i = 0; i < noOfBlocks; i++) {
				String tempStr = null;
				if (i == (noOfBlocks - 1)) {
					// The final block takes whatever remains, because earlier iterations already
					// cut 60 characters off the front.
					tempStr = plainText.substring(0);					
				} else {
					tempStr = plainText.substring(0, 60);
					plainText = plainText.substring(60);
				}
				
				ciphertext = ciphertext + csign.encryptData(tempStr, pubKey, ks.getProvider()) + "    ";
			}
			// Removes only one of the four trailing separator spaces, so the result ends with
			// three spaces. split in decryptData11 ignores them.
			ciphertext = ciphertext.substring(0,ciphertext.length() - 1);
		} else {
			ciphertext = csign.encryptData(plainText, pubKey, ks.getProvider());
		}
		
		System.out.println("New Encrypted Text is::>>" + ciphertext);
		
		csign = null;
		biMod = null;
		biExp = null;
		rsaKeySpec = null;
		keyFactory = null;
		pubKey = null;
		
		return ciphertext;
	}
	
	/**
	 * Returns Base64 DESede ciphertext of input's default-charset bytes, or null on any failure.
	 */
	public String encryptDes(String input, String key) {
		String encData = null;
		try {
			byte[] rawkey = Base64.decode(key);
			System.out.println("rawkey = " + rawkey.length);
			DESedeKeySpec keyspec = new DESedeKeySpec(rawkey);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key1 = keyfactory.generateSecret(keyspec);
			
			Cipher ecipher = Cipher.getInstance("DESede");
			SecureRandom secureRandom = SecureRandom.getInstance("Windows-PRNG", "SunMSCAPI");
			secureRandom.setSeed(123456L);
			ecipher.init(Cipher.ENCRYPT_MODE, key1, secureRandom);
			
			byte[] bytArr = null;
			byte[] inputBytes = input.getBytes();
			bytArr = ecipher.doFinal(inputBytes);
			System.out.println("bytArr length = " + bytArr.length);
			encData = Base64.encodeBytes(bytArr);
		} catch (Exception e) {
			e.printStackTrace();
			encData = null;
			System.out.println("Exception occured6 = " + e.getMessage());
		}
		
		return encData;
	}
	
	/**
	 * Produces a new random DESede key as Base64 of its raw 24 bytes, or an empty string on
	 * failure.
	 */
	public String generateDesSymetricKey() {
		String retval = "";
		
		try {
			SecretKey key = KeyGenerator.getInstance("DESede").generateKey();
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			// The raw bytes come from the key spec so they can be rebuilt with DESedeKeySpec in
			// encryptDes and decryptDes.
			DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory.getKeySpec(key, DESedeKeySpec.class);
			byte[] rawkey = keyspec.getKey();
			System.out.println("rawkey = " + rawkey.length);

			String encdKey = Base64.encodeBytes(rawkey);			
			retval = encdKey;
			System.out.println("encdKey generated, length::>>" + encdKey.length());
		}	catch(Exception e){
			e.printStackTrace();			
		}
		
		return retval;
	}
	
	public String getCertList(String certType) {
		// Uses the constructor without a parent frame.
		CertPopUp cp = new CertPopUp(ks, certType);
		String strArrCertList = cp.getCertList();
		cp = null;
		System.out.println("strArrCertList::" + strArrCertList);
		return strArrCertList;
	}
	
	/**
	 * The nine slots hold, in order, alias, public key, serial number, issuer DN, subject DN,
	 * expiry date, valid-from date, thumbprint and key usages.
	 */
	public String[] getCertDetails(String certType) {
		String strArrCertDet[] = new String[9];
		
		CertPopUp cp = null;
		if(certClassCheck == null) {
			cp = new CertPopUp(parentFrame, ks, certType);
		} else {
			cp = new CertPopUp(parentFrame, ks, certType, certClassCheck);
		}
		
		strArrCertDet[0] = cp.getAlias();
		strArrCertDet[1] = cp.getPublicKey();
		strArrCertDet[2] = cp.getCertSrNo();	
		strArrCertDet[3] = cp.getIssuerDN();
		strArrCertDet[4] = cp.getSubjectDN();
		strArrCertDet[5] = cp.getExpiryDate();
		strArrCertDet[6] = cp.getValidFrom(); 
		strArrCertDet[7] = cp.getThumbPrint();
		strArrCertDet[8] = cp.getKeyUses();
		cp = null;
		return strArrCertDet;
	}
	
	/**
	 * Returns the same nine slots as getCertDetails plus slot 9. Slot 9 holds a signature over the
	 * fixed text "123456" when the chosen entry has a private key, and is empty otherwise.
	 */
	public String[] getCertDetailsWithPK(String certType) {
		C1Signer csign = new C1Signer();
		String strArrCertDet[] = new String[10];
		
		CertPopUp cp = null;
		if(certClassCheck == null){
			cp = new CertPopUp(parentFrame, ks, certType);
		} else {
			cp = new CertPopUp(parentFrame, ks, certType, certClassCheck);
		}
		
		strArrCertDet[0] = cp.getAlias();
		strArrCertDet[1] = cp.getPublicKey();
		strArrCertDet[2] = cp.getCertSrNo();	
		strArrCertDet[3] = cp.getIssuerDN();
		strArrCertDet[4] = cp.getSubjectDN();
		strArrCertDet[5] = cp.getExpiryDate();
		strArrCertDet[6] = cp.getValidFrom(); 
		strArrCertDet[7] = cp.getThumbPrint();
		strArrCertDet[8] = cp.getKeyUses();
		
		if (csign.getCertPrivateKey(cp.getAlias(), "", ks) == null) {
			strArrCertDet[9] = "";
		} else {
			PrivateKey pvtKey = csign.getCertPrivateKey(cp.getAlias(), "", ks);
			strArrCertDet[9] = csign.getSignature(pvtKey, "123456", ks.getProvider());
		}
		
		cp = null;
		return strArrCertDet;
	}
	
	/**
	 * Uses reflection into the SunMSCAPI store internals and acts only when the store's
	 * implementation class is sun.security.mscapi.KeyStore$MY. It appends " - " and the first
	 * certificate's hash code to each alias, so alias "Signer" with hash 12345 becomes "Signer -
	 * 12345". Entries that share a name thus get distinct aliases whenever their certificates'
	 * hash codes differ.
	 */
	private static void changeAliasesName(KeyStore keyStore) {
		Field field = null;
		KeyStoreSpi keyStoreSpi = null;
		try {
			field = keyStore.getClass().getDeclaredField("keyStoreSpi");
			field.setAccessible(true);
			keyStoreSpi = (KeyStoreSpi) field.get(keyStore);
			System.out.println(">>>>>>>>>>>>>" + keyStoreSpi.getClass().getName());
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass().getName())) {
				field = keyStoreSpi.getClass().getEnclosingClass().getDeclaredField("entries");
				field.setAccessible(true);
				Collection entries = (Collection) field.get(keyStoreSpi);
				for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
					Object entry = iterator.next();
					field = entry.getClass().getDeclaredField("certChain");
					field.setAccessible(true);
					X509Certificate[] certificates = (X509Certificate[]) field.get(entry);
					String hashCode = Integer.toString(certificates[0].hashCode());
					field = entry.getClass().getDeclaredField("alias");
					field.setAccessible(true);
					String alias =(String) field.get(entry);
					// Skips entries whose alias already equals the bare hash code.
					if (!alias.equals(hashCode)) {
						System.out.println("modified alias name :: " + alias.concat(" - ").concat(hashCode));
						field.set(entry, alias.concat(" - ").concat(hashCode));
					}
				}
			}
		} catch (Exception exception) {
			System.err.println(exception);
			exception.printStackTrace();
		}
		field = null;
		keyStoreSpi = null;
	}
	
	/**
	 * Splits str on every character in del, not on del as a whole string, and never yields empty
	 * tokens, so "a##b" with "#" gives ["a", "b"]. It returns null if tokenizing throws, for
	 * example when str is null.
	 */
	public static String[] split(String str, String del) { 
		String[] resultarr;
		StringTokenizer st;
		try { 
			st = new StringTokenizer(str, del);			
			resultarr = new String[st.countTokens()];
			int i = 0; 			
			while (st.hasMoreElements()) {
				resultarr[i++] = st.nextToken();
			}
		} catch (Exception e) {
			System.out.println("- Error in Split method... -> " + e);			
			resultarr = null;
			return null;
		}
		st = null;
		return resultarr;
	}
}
