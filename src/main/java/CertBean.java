/**
 * Holds the details of one certificate. C1Signer.getCertDetails returns an array of these, and
 * decryptData11 in C1SignerWrapper searches that array by serial number to obtain the matching
 * alias.
 */
public class CertBean {
	private String issuedTo;
	private String issuedBy;
	/**
	 * Compared, after trimming and ignoring case, against the serial number requested in
	 * decryptData11.
	 */
	private String serialNo;
	private String expDate;
	private String issuerDetail;
	/**
	 * Keystore alias that decryptData11 passes to getCertPrivateKey.
	 */
	private String aliasName;
	private String publicKey;
	
	public String getExpDate() {
		return expDate;
	}
	
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getIssuedTo() {
		return issuedTo;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getIssuerDetail() {
		return issuerDetail;
	}

	public void setIssuerDetail(String issuerDetail) {
		this.issuerDetail = issuerDetail;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
}
