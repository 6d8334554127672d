/*
 * Wraps RSA encryption, decryption, signing and verification so that callers pass and receive
 * Base64 text, and reads X.509 certificate details from a caller-supplied KeyStore, one alias at a
 * time. The issuer check chains several methods: validateIssuer calls readEncString, which
 * deserializes a private key and an encrypted string from classpath resources, splits the string
 * and decrypts each part with the two-argument decryptData. Most methods catch exceptions, print
 * them and return null, false or an empty string, so a failure looks like an empty result. The
 * class has no fields, so calls share no state.
 */
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.crypto.Cipher;

import net.iharder.Base64;

public class C1Signer {

	public C1Signer() {
		
	}
	
	/**
	 * Encodes rawData as UTF-8, encrypts it as one RSA PKCS#1 v1.5 block and returns the Base64
	 * ciphertext, or null if any step throws. PKCS#1 padding limits the input to the modulus
	 * length in bytes minus 11 (245 bytes for a 2048-bit key), so longer text makes doFinal throw.
	 */
	public String encryptData(String rawData, PublicKey pubkey, java.security.Provider provider) {
		String retval = null;
		try {
			
			System.out.println("=======Public Key======"+pubkey);
			byte[] rawByteData = rawData.getBytes("UTF-8");
			System.out.println("rawByteData======>"+rawByteData.length);
			Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1PADDING",provider);
			// If this provider-specific random source cannot be created, getInstance throws and
			// the method returns null.
			SecureRandom secureRandom = java.security.SecureRandom.getInstance("Windows-PRNG","SunMSCAPI");
			secureRandom.setSeed(123456);
			System.out.println("ENCRYPT_MODE=============>1");
			cp.init(Cipher.ENCRYPT_MODE, pubkey, secureRandom);
			byte[] getDat = cp.doFinal(rawByteData);
			retval = Base64.encodeBytes(getDat);
			// Base64 output is ASCII, so decoding it again as UTF-8 leaves it unchanged under any
			// ASCII-compatible default charset.
			retval = new String(retval.getBytes(),"UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return retval;
		
	}
	
	/**
	 * Verifies the Base64 signature over the default-charset bytes of dataHash, which MD5withRSA
	 * hashes again. It pairs with getSignature when the same string is passed. Malformed Base64 or
	 * any other exception gives false, the same as a mismatch.
	 */
	public boolean verifySignature(PublicKey pubKey, String signedData, String dataHash, java.security.Provider provider) {
		boolean retVal = false;
		try {
			Signature myVerifySign = Signature.getInstance("MD5withRSA",provider);
			myVerifySign.initVerify(pubKey);
			myVerifySign.update(dataHash.getBytes());
			
		    boolean verifySign = myVerifySign.verify(Base64.decode(signedData));
		    System.out.println("=======myVerifySign======"+myVerifySign.toString());
		    retVal = verifySign;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
		
		
	}
	
	/**
	 * Signs the default-charset bytes of data and returns the signature as Base64, or null on
	 * failure. The signer and verifier must share a default charset, or non-ASCII text will not
	 * verify.
	 */
	public String getSignature(PrivateKey pvtKey, String data, java.security.Provider provider) {
		String retVal = null;
		try {
		    Signature mySign = Signature.getInstance("MD5withRSA",provider);
		    mySign.initSign(pvtKey);
		    mySign.update(data.getBytes());
		    byte[] bytesignedData = mySign.sign();
		    retVal = Base64.encodeBytes(bytesignedData);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Reverses encryptData by Base64-decoding, RSA-decrypting and reading the plaintext as UTF-8.
	 * It returns null on failure.
	 */
	public String decryptData(String ciphertext, PrivateKey pvtkey, java.security.Provider provider) {
		 String retval = null;
		 try {
			 ciphertext = new String(ciphertext.getBytes(),"UTF-8");
			 Cipher cp = Cipher.getInstance("RSA");
			 SecureRandom secureRandom = java.security.SecureRandom.getInstance("Windows-PRNG","SunMSCAPI");
			secureRandom.setSeed(123456);
		 
			cp.init(Cipher.DECRYPT_MODE, pvtkey, secureRandom);
		
			 byte[] bytestrEncryptWithPublicKey = Base64.decode(ciphertext);
			 byte[] plaintext = cp.doFinal(bytestrEncryptWithPublicKey);
			 retval = new String(plaintext,"UTF-8");
			 
		 }
		 catch (Exception e) {
			 // Logs at most the first 20 characters. Math.min keeps substring from throwing on
			 // short input; an 8-character input logs all 8.
			 System.out.println("INPUT==>"+ciphertext.substring(0,Math.min(20,ciphertext.length())));
			 e.printStackTrace();
			 
		 }
		 return retval;
	}
	
	
	
	/**
	 * Returns the key stored under aliasName, using storePass as the key password. A missing
	 * alias, or a key that is not a PrivateKey (which fails the cast), gives null.
	 */
	public PrivateKey getCertPrivateKey(String aliasName, String storePass, KeyStore ks) {
		PrivateKey retVal = null;
		try {
			retVal = (PrivateKey)ks.getKey(aliasName,storePass.toCharArray());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Builds a CertBean for each alias whose key usage matches keyType. "DS" requires the
	 * digital-signature bit, "ENC" requires the key-encipherment bit, null or empty accepts every
	 * alias, and any other value matches none. An alias that throws while being read is skipped by
	 * the inner catch. The result is trimmed to the matched count, or null if nothing matched.
	 */
	public CertBean[] getCertDetails(KeyStore ks, String keyType) {
		CertBean[] retVal = null;
		CertBean[] retValN = null;
		try {
			// Sized to the entry count as an upper bound; count tracks how many slots are filled.
			retVal = new CertBean[ks.size()];
			Enumeration alenum = ks.aliases();
			boolean DSEnabled = false;
			boolean keyEncEnabled = false;
			int count = 0;
			while (alenum.hasMoreElements()) {
				try {
				String aliasName = (String)alenum.nextElement();
				
				X509Certificate xCert = (X509Certificate)ks.getCertificate(aliasName);
				boolean[] bolKeyUses = xCert.getKeyUsage();
				DSEnabled = false;
				keyEncEnabled = false;
				// Indexes 0 and 2 follow X.509 KeyUsage bit order. A certificate with no key-usage
				// extension returns null, which leaves both flags false.
				for(int i=0;(bolKeyUses!=null && bolKeyUses.length > 0 )&& i<bolKeyUses.length;i++){
				 	   if(i == 0) {
				 		  DSEnabled = bolKeyUses[i]; 
				 	   }
				 	   if(i == 2) {
				 		  keyEncEnabled = bolKeyUses[i]; 
				 	   }
				}
				
				// Because of the flags above, a certificate without key usage is excluded for "DS"
				// or "ENC" but included when keyType is null or empty.
				if((keyType != null && "DS".equals(keyType) && DSEnabled) || (keyType != null && "ENC".equals(keyType) && keyEncEnabled) || keyType == null || "".equals(keyType)) {	
					
						String issuerDN = xCert.getIssuerDN().getName();
					String subjectDN = xCert.getSubjectDN().getName();
					// Takes the first DN component and the text after its '='. For example,
					// "CN=Sample CA, O=Org" gives "CN=Sample CA", then "Sample CA". A component
					// with no '=' throws at index 1 and skips the alias.
					String[] issuerD = splitStr(issuerDN,",");
					String[] subjectD = splitStr(subjectDN,",");
					String[] issuerD1 = splitStr(issuerD[0],"=");
					String[] subjectD1 = splitStr(subjectD[0],"=");
					String issuedTo = subjectD1[1];
					
					String issurdBy = issuerD1[1];
					String serialNo = xCert.getSerialNumber() + "";
					// Date months are 0-based and years are offset by 1900, so the corrections
					// give day-month-year without zero padding, in the default time zone.
					String expDate = xCert.getNotAfter().getDate()+"-"+(xCert.getNotAfter().getMonth()+1)+"-"+(xCert.getNotAfter().getYear()+1900);
					String validFrom  = xCert.getNotBefore().getDate()+"-"+(xCert.getNotBefore().getMonth()+1)+"-"+(xCert.getNotBefore().getYear()+1900);
					RSAPublicKey rspK = (RSAPublicKey)(xCert.getPublicKey());
					// Joins the decimal modulus and exponent with '#'; a common exponent gives
					// "...#65537".
					String strPubKey = rspK.getModulus()+"#"+rspK.getPublicExponent();
					
					System.out.println("=======issurdBy======"+issurdBy);
					System.out.println("=======aliasName======"+aliasName);
					try {
					// Renders the serial in lowercase hex, for example 255 as "ff". Serials beyond
					// the long range make the Long parse throw, so BigInteger handles them.
					Long i = new Long(serialNo);
					serialNo = Long.toHexString(i);
					}catch(Exception ie){
						BigInteger bn=new BigInteger(serialNo);
						serialNo=bn.toString(16);
						System.out.println("=======serialNo=EX====="+serialNo);
					}
					System.out.println("=======serialNo======"+serialNo);
				 	System.out.println("=======Expiry Date======"+expDate);
				 	System.out.println("=======Valid Date======"+validFrom);
				 	retVal[count] = new CertBean();
				 	retVal[count].setAliasName(aliasName);
				 	retVal[count].setIssuedTo(issuedTo);
				 	retVal[count].setIssuedBy(issurdBy);
				 	retVal[count].setSerialNo(serialNo);
				 	retVal[count].setExpDate(expDate);
				 	retVal[count].setIssuerDetail(issuerDN);
				 	retVal[count].setPublicKey(strPubKey);
				 	count++;
				}
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			
			// Copies only the filled slots, so callers never see trailing nulls.
			if(count > 0) {
				retValN = new CertBean[count];
				for(int i=0;i<count;i++) {
					if(retVal != null && retVal[i] != null && retVal[i].getSerialNo() != null)
						retValN[i] = retVal[i];
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
				
		return retValN;	
	}
	
	/**
	 * StringTokenizer treats each character of del as its own delimiter and drops empty tokens. So
	 * "~~~~" splits the same as "~", and "a,,b" gives two tokens. A null input throws inside the
	 * try, and the method returns null.
	 */
	public static String[] splitStr(String alias, String del)throws Exception{
		String[] totalAlias = null;
		try{
			StringTokenizer st = new StringTokenizer(alias,del);
			totalAlias = new String[st.countTokens()];
			int i = 0;
			while(st.hasMoreTokens()){
				totalAlias[i] = st.nextToken();
				i++;
			}
		
		}catch(Exception e){ 
			e.printStackTrace();
		}
		return totalAlias;
	}
	
	/**
	 * Returns true only when the current time lies within notBefore to notAfter, both bounds
	 * included. A missing alias or any other error returns false without logging.
	 */
	public static boolean validateExp(String alias, KeyStore ks){
		boolean retVal = false;
		try{
			X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
			
			long issueDate = (xCert.getNotBefore().getTime());
			long expDate = (xCert.getNotAfter().getTime());
			long currDate = (new Date()).getTime();
			System.out.println("issue Date ::>>"+issueDate+"::expDate::>>"+expDate+"::currdate::>>"+currDate);
			if(currDate >= issueDate && currDate <= expDate){
				retVal = true;
			}
		}catch(Exception e){
		}
		return retVal;
	}
	
	
	/**
	 * Returns the issuer DN's first component with its attribute name, such as "CN=Sample CA".
	 * validateIssuer strips that form at the '='.
	 */
	public static String getIssuer(String alias, KeyStore ks){
		String retVal = "";
		try{
			X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
			retVal = splitStr(xCert.getIssuerDN().getName(),",")[0];
		    System.out.println("IssuerDn::>>"+retVal);
		}catch(Exception e){
			e.printStackTrace();
		}
		return retVal;
	}

	// Looks in the certificate policies extension for the class marker byte
	public static boolean IsClass3(String aliasName, KeyStore ks) throws KeyStoreException {
		boolean result = false;
		
		// Nothing is caught here. A missing alias gives a null certificate, and the
		// NullPointerException reaches the caller.
		X509Certificate pkccert = (X509Certificate) ks.getCertificate(aliasName);
		byte octect[] = pkccert.getExtensionValue("2.5.29.32");
		ArrayList byteArray = new ArrayList();
		// Boxing each signed byte as a Byte makes toString give its decimal value. A missing
		// extension leaves the list empty, so the result is false.
		for (int i = 0; octect != null && i < octect.length; i++) {
			byteArray.add(octect[i]);
		}
		// Stops at the first two consecutive bytes equal to 100. The result is true only if the
		// byte three places after the first is 3; otherwise the scan ends false. For example,
		// 100,100,x,3 gives true.
		for (int i = 0; i + 3 < byteArray.size(); i++) {
			if (byteArray.get(i).toString().trim().equals("100") && byteArray.get(i + 1).toString().trim().equals("100")) {
				if (byteArray.get(i + 3).toString().trim().equals("3")) {
					result = true;
					System.out.println("Class 3 certificate==========>");
					break;
				}
				else {
					break;
				}
			}

		}
		return result;
	}

	/**
	 * Compares the text after the first '=' in issuer with each trimmed decrypted entry cut after
	 * its own first '='. For example, "CN=Sample CA" matches "CN= Sample CA". With no '=', indexOf
	 * gives -1, so the whole string is used. A null list or a null entry from failed decryption
	 * throws, because nothing here catches it.
	 */
	public static boolean validateIssuer(String issuer){
		boolean retVal = false;
		String [] issuerList = new C1Signer().readEncString();
		issuer = issuer.substring(issuer.indexOf("=")+1);
		System.out.println("issuer in validateIssuer ++++++++++++++++++++++:>>"+issuer);
		for(int i=0;i<issuerList.length;i++){
			issuerList[i] = issuerList[i].substring(issuerList[i].indexOf("=")+1);
			System.out.println("issuerList[i] in validateIssuer ++++++++++++++++++++++:>>"+issuerList[i]);
			if(issuerList[i].trim().equals(issuer)){
				retVal = true;
				break;
			}
		}
		System.out.println("retVal in validateIssuer ++++++++++++++++++++++:>>"+retVal);
		return retVal;
	}
	
	/**
	 * Loads the private key and the serialized "ENCSTRING" resource, splits the string on '~' and
	 * decrypts each part. A load or split failure returns null, and each part that fails to
	 * decrypt becomes a null entry.
	 */
	public String[] readEncString(){
		String [] plainIssuer = null ;
		try{
			PrivateKey pvtKey = readPvtKeyFromFile();
			String encString = (String)readFileObj(null,"ENCSTRING");
			String [] encIssuer = splitStr(encString,"~~~~");
			plainIssuer = new String[encIssuer.length];
			for(int i=0;i<encIssuer.length;i++){
				plainIssuer[i] = decryptData(encIssuer[i],pvtKey);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return plainIssuer;
	}
	
	/**
	 * Deserializes a PrivateKey from the classpath resource "Private". A missing resource gives a
	 * null stream, which makes ObjectInputStream throw, so the method returns null.
	 */
	public PrivateKey readPvtKeyFromFile() {
		PrivateKey pvtKey = null;
		try {
		
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("Private");
		System.out.println("Input stream in read file obj in C1Signer ::>>"+in);
	    ObjectInputStream objStream = new ObjectInputStream(in);
	    pvtKey = (PrivateKey)objStream.readObject();
	    objStream.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return pvtKey;
		
	}
	

/**
 * The resource name is fileName alone when fileLocation is null, otherwise fileLocation, a
 * backslash and fileName. The method returns the deserialized object, or null on any failure.
 */
public Object readFileObj(String fileLocation,String fileName) {
		
		Object retVal = null;
		try {
		
		String file = "";
		if(fileLocation == null){
			file =  fileName;
		}else{
			file = fileLocation+"\\"+fileName;
		}
		InputStream in = this.getClass().getClassLoader().getResourceAsStream(file);
		System.out.println("Input stream in read file obj ::>>"+in);
	    ObjectInputStream objStream = new ObjectInputStream(in);
	    retVal = objStream.readObject();
	    objStream.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
		
	}
/**
 * Works like the three-argument version but states PKCS#1 padding, matching encryptData, and uses
 * the default provider. It does not log the input on failure.
 */
public String decryptData(String ciphertext, PrivateKey pvtkey) {
	 String retval = null;
	 try {
		 ciphertext = new String(ciphertext.getBytes(),"UTF-8");
		 Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		 SecureRandom secureRandom = java.security.SecureRandom.getInstance("Windows-PRNG","SunMSCAPI");
		secureRandom.setSeed(123456);		 
		cp.init(Cipher.DECRYPT_MODE, pvtkey, secureRandom);	
		
		 byte[] bytestrEncryptWithPublicKey = Base64.decode(ciphertext);
		 byte[] plaintext = cp.doFinal(bytestrEncryptWithPublicKey);
		 retval = new String(plaintext,"UTF-8");
		 
	 }
	 catch (Exception e) {
		 e.printStackTrace();
	 }
	 return retval;
}
	
/**
 * Same "modulus#exponent" format as the public key in getCertDetails; returns an empty string on
 * failure.
 */
public static String getPublicKey(String alias, KeyStore ks){
	String strPubKey = "";
	try{
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		RSAPublicKey rspK = (RSAPublicKey)(xCert.getPublicKey());
		strPubKey = rspK.getModulus()+"#"+rspK.getPublicExponent();
		System.out.println("=======Public Key======"+strPubKey);
	}catch(Exception e){
		e.printStackTrace();
	}
	return strPubKey;
}

/**
 * Same hex conversion as getCertDetails, but uppercased, so 255 becomes "FF". Failure returns an
 * empty string.
 */
public static String getCertSrNo(String alias, KeyStore ks){
	
	String serialNo = "";
	try{
		
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		serialNo = xCert.getSerialNumber() + "";
		
		try {
		Long i = new Long(serialNo);
		serialNo = Long.toHexString(i);
		}catch(Exception ie){
		BigInteger bn=new BigInteger(serialNo);
		serialNo=bn.toString(16);
		System.out.println("=======serialNo=EX====="+serialNo);
		}
		 System.out.println("=======serialNo======"+serialNo);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	
	return serialNo.toUpperCase();
	
}
public static String getIssuerDN(String alias, KeyStore ks){
	String issuerDN = "";
	try{			
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		 issuerDN = xCert.getIssuerDN().getName();
		System.out.println("=======issuerDN======"+issuerDN);
	}
	catch(Exception e) {
		e.printStackTrace();
	}	
	return issuerDN;	
}
public static String getSubjectDN(String alias, KeyStore ks){
	String subjectDN = "";
	try{
		
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		subjectDN = xCert.getSubjectDN().getName();
		System.out.println("=======subjectDN======"+subjectDN);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	return subjectDN;	
}
/**
 * Formats the date as day/month/year with slashes, whereas getCertDetails uses dashes.
 */
public static String getExpiryDate(String alias, KeyStore ks){
	String expDate = "";
	try{
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		
		 expDate = xCert.getNotAfter().getDate()+"/"+(xCert.getNotAfter().getMonth()+1)+"/"+(xCert.getNotAfter().getYear()+1900);
		System.out.println("=======expDate======"+expDate);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	return expDate;
}
/**
 * Uses the same slash format and the same month and year corrections as getExpiryDate.
 */
public static String getValidFrom(String alias, KeyStore ks){
	String validFrom = "";
	try{
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		
		 validFrom  = xCert.getNotBefore().getDate()+"/"+(xCert.getNotBefore().getMonth()+1)+"/"+(xCert.getNotBefore().getYear()+1900);
		System.out.println("=======validFrom======"+validFrom);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	return validFrom;
}
/**
 * Hashes the certificate's DER encoding with SHA-1 and returns the 20-byte digest as 28 Base64
 * characters, not hex.
 */
public static String getThumbprint(String alias, KeyStore ks){
	String thumbprint = "";
	try{
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		
		byte[] certEnc = xCert.getEncoded();
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA1");
		md.update(certEnc);
		byte[] genHashval = md.digest();
		thumbprint = Base64.encodeBytes(genHashval);
		System.out.println("Thumb Print :::>>>>>>>"+thumbprint);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	return thumbprint;
}
/**
 * Returns "SE" when both the signature and encipherment bits are set, "DS" or "ENC" when only one
 * is, and an empty string when neither is set or the extension is absent.
 */
public static String getKeyUses(String alias, KeyStore ks){
	String keyUses = "";
	boolean dsEnabled = false;
	boolean encEnabled = false;
	try{
		X509Certificate xCert = (X509Certificate)ks.getCertificate(alias);
		
		boolean[] bolKeyUses = xCert.getKeyUsage();
		
		for(int i=0;(bolKeyUses!=null && bolKeyUses.length>0)&& i<bolKeyUses.length;i++){
		 	   if(i == 0) {
		 		  dsEnabled = bolKeyUses[i]; 
		 	   }
		 	   if(i == 2) {
		 		  encEnabled = bolKeyUses[i]; 
		 	   }
		}
		if(dsEnabled && encEnabled){
			keyUses = "SE";
		}else if(dsEnabled){
			keyUses = "DS";
		}else if(encEnabled){
			keyUses = "ENC";
		}
		System.out.println("Key Uses :::>>>>>>>"+keyUses);
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	return keyUses;
}

}
