/*
 * Shows a modal dialog that lists the certificates from a KeyStore in a table, lets the user pick
 * one row and, on Ok, checks that certificate through C1Signer before keeping its details. A mouse
 * click stores the chosen row's alias in aliasName. actionPerformed then checks expiry, the
 * class-3 rule and the issuer, and only when all pass copies the details into the fields that the
 * getters expose. Because the dialog is modal, the GUI constructors block inside setVisible(true)
 * until the dialog is hidden or disposed, so callers read the getters after construction returns.
 * The two-argument constructor builds no GUI and only serves getCertList.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.security.KeyStore;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class CertPopUp extends JDialog implements ActionListener,
		WindowFocusListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Alias of the row last clicked in the table; it is set on every click, even when the
	 * certificate is later rejected.
	 */
	private String aliasName = null;

	/**
	 * Alias of the certificate that passed every check on Ok; it stays null after Cancel, an
	 * expired pick or a rejection.
	 */
	private String alias = null;

	private String keyType = null;

	private String publicKey = null;

	private String certSrNo = null;

	private String issuerDN = null;

	private String subjectDN = null;

	private String expiryDate = null;

	private String validFrom = null;
	
	private String thumbPrint = null;
		
	private String keyUses = null;	

	/**
	 * Set to true only when Ok is pressed on an expired certificate, so callers can tell that case
	 * apart from a cancel.
	 */
	private boolean expired = false;
	
	/**
	 * A value of "3", compared without regard to case, turns on the class-3 note in the dialog and
	 * the class-3 check on Ok.
	 */
	private String certClassCheck = null;
	
	public String getThumbPrint() {
		return thumbPrint;
	}

	public void setThumbPrint(String thumbPrint) {
		this.thumbPrint = thumbPrint;
	}

	private CertPopUp thisDialog = null;

	private KeyStore ks = null;

	public CertPopUp(Frame fr, KeyStore ks, String keyType) {
		super(fr, true);
		this.ks = ks;
		this.keyType = keyType;

		// "DS" gets the signing title, "ENC" the encryption title, and null or "" a generic title;
		// any other value leaves the dialog without a title.
		if (keyType != null && "DS".equals(keyType)) {
			this.setTitle("Select Signing Certificate in dialog");
		} else if (keyType != null && "ENC".equals(keyType)) {
			this.setTitle("Select Encryption Certificate in dialog");
		} else if (keyType == null || "".equals(keyType)) {
			this.setTitle("Select Certificate in dialog");
		}

		// Takes the owner frame's size for now; windowGainedFocus later resizes the dialog to
		// 750x230 and centres it.
		setSize(fr.getSize());
		setLayout(new GridBagLayout());
		// Removes the native frame and lets the root pane draw its own Swing frame decoration in
		// its place.
		this.setUndecorated(true);
		this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
		this.addWindowFocusListener(this);
		this.thisDialog = this;
		createAndShowGUI(thisDialog, ks, keyType);
	}
	
	public CertPopUp(Frame fr, KeyStore ks, String keyType,String certClassCheck) {
		super(fr, true);
		this.ks = ks;
		this.keyType = keyType;
		this.certClassCheck = certClassCheck.trim();

		if (keyType != null && "DS".equals(keyType)) {
			this.setTitle("Select Signing Certificate in dialog");
		} else if (keyType != null && "ENC".equals(keyType)) {
			this.setTitle("Select Encryption Certificate in dialog");
		} else if (keyType == null || "".equals(keyType)) {
			this.setTitle("Select Certificate in dialog");
		}

		setSize(fr.getSize());
		setLayout(new GridBagLayout());
		this.setUndecorated(true);
		this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
		this.addWindowFocusListener(this);
		this.thisDialog = this;
		createAndShowGUI(thisDialog, ks, keyType);
	}
	
	
	/**
	 * Builds no window and registers no listeners; only ks and keyType are set, which is enough
	 * for getCertList.
	 */
	public CertPopUp (KeyStore ks, String keyType){
		this.ks = ks;
		this.keyType = keyType;  
		this.thisDialog = this;
	}
	
	public CertPopUp(){
		
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event-dispatching thread.
	 */
	@SuppressWarnings("serial")
	private void createAndShowGUI(final JDialog frame, KeyStore ks,
			String keyType) {
		String[] columnNames = { "IssuedTo", "IssuedBy", "SerialNo",
				"ExpiryDate", "IssuerDetail" };

		C1Signer c1sign = new C1Signer();
		CertBean[] certBean = c1sign.getCertDetails(ks, keyType);
		// Each row holds six values, but only five column names are given, so the table shows the
		// five named columns and not the public key.
		Object[][] data = new Object[certBean.length][6];

		for (int i = 0; i < certBean.length; i++) {
			data[i][0] = certBean[i].getAliasName();
			data[i][1] = certBean[i].getIssuedBy();
			data[i][2] = certBean[i].getSerialNo();
			data[i][3] = certBean[i].getExpDate();
			data[i][4] = certBean[i].getIssuerDetail();
			data[i][5] = certBean[i].getPublicKey();
		}

		// Cells are read-only, so a click only selects a row and never starts an edit.
		final JTable table = new JTable(data, columnNames) {
			public boolean isCellEditable(int x, int y) {
				return false;
			}
		};

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With sorting on, row order can change, but getValueAt takes view indexes, so the clicked
		// row still maps to its own alias.
		table.setAutoCreateRowSorter(true);
		JTableHeader header = table.getTableHeader();
		final Font boldFont = header.getFont().deriveFont(Font.BOLD);
		final TableCellRenderer headerRenderer = header.getDefaultRenderer();
		// Wraps the default header renderer so headers keep their normal look and only switch to
		// the bold font.
		header.setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = headerRenderer
						.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
				comp.setFont(boldFont);
				return comp;
			}
		});

		table.setRowHeight(20);
		table.setRowMargin(5);
		table.setPreferredScrollableViewportSize(new Dimension(700, 100));
		table.setFillsViewportHeight(true);

		table.setToolTipText("Select any One Certificate !");
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					// If nothing is selected, k is -1 and getValueAt throws; the exception is
					// caught, printed, and aliasName keeps its previous value.
					int k = table.getSelectedRow();
					aliasName = (String) table.getValueAt(k, 0);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		});

		// Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(table);
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel certPanel = new JPanel();
		certPanel.setSize(new Dimension(700, 150));
		certPanel.add(scrollPane);
		certPanel.setToolTipText("Select any One Certificate !");

		/* Add Ok Cancel button */

		JPanel buttonPanel = new JPanel();
		buttonPanel.setSize(new Dimension(700, 10));
		JButton ok_btn = new JButton("Ok");
		ok_btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		ok_btn.addActionListener(this);
		JButton cancel_btn = new JButton("Cancel");
		cancel_btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		cancel_btn.addActionListener(this);

		buttonPanel.add(ok_btn);
		buttonPanel.add(cancel_btn);
		
		//add your note for class3 only
		
		JPanel listPane = new JPanel();
		BoxLayout layout = new BoxLayout(listPane, BoxLayout.PAGE_AXIS);
		listPane.setLayout(layout);
		System.out.println("certClassCheck lable display::::"+certClassCheck);		
		if(certClassCheck != null && certClassCheck.equalsIgnoreCase("3")){
			JLabel note = new JLabel();
			note.setText("Note:- Only Class-3 Certificate Allowed.");
			note.setForeground(Color.red);
			listPane.add(note);			
		}
		
		listPane.add(buttonPanel);
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// The certificate panel becomes the whole content pane, and the button area is then added
		// to that same panel below it.
		frame.setContentPane(certPanel);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = 3;
	    c.gridx = 0;
	    c.gridy = 1;
	    frame.getContentPane().add(listPane, c);
		System.out.println("berfore frame visible:");
		// The dialog is modal, so this call blocks until actionPerformed or windowLostFocus hides
		// or disposes it.
		frame.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		System.out.println("Source of event:>>" + e.getActionCommand());
		// The buttons keep their default action commands, which are their labels, so any command
		// other than "Ok" counts as Cancel.
		if (e.getActionCommand().equals("Ok")) {
			if (aliasName == null || aliasName.equals("")) {
				JOptionPane.showMessageDialog(null,
						"Please Select Certificate.");
				return;
			} else {
				// An expired certificate is never checked further; it sets the expired flag and
				// closes the dialog without storing details.
				if (C1Signer.validateExp(aliasName, ks)) {
					String issuer = C1Signer.getIssuer(aliasName, ks);
					try {
						System.out.println("certClassCheck actionPerformed::::"+certClassCheck);						
						// When the class-3 rule is on and the certificate fails it, a message is
						// shown and the dialog stays open for another pick.
						if(certClassCheck != null && certClassCheck.equalsIgnoreCase("3") && C1Signer.IsClass3(aliasName, ks)==false){
							JOptionPane.showMessageDialog(null,"Please Select Class-3 Certificate Only!");
						}else if (C1Signer.validateIssuer(issuer.trim())) {
							setAlias(aliasName);
							setPublicKey(C1Signer.getPublicKey(aliasName, ks));
							setCertSrNo(C1Signer.getCertSrNo(aliasName, ks));
							setIssuerDN(C1Signer.getIssuerDN(aliasName, ks));
							setSubjectDN(C1Signer.getSubjectDN(aliasName, ks));
							setExpiryDate(C1Signer.getExpiryDate(aliasName, ks));
							setValidFrom(C1Signer.getValidFrom(aliasName, ks));
							setThumbPrint(C1Signer.getThumbprint(aliasName, ks));
							setKeyUses(C1Signer.getKeyUses(aliasName, ks));
							// Hiding the dialog instead of disposing it ends the modal wait in the
							// constructor, and the stored values can then be read.
							thisDialog.setVisible(false);
						} else {
							JOptionPane.showMessageDialog(null,
							"Certificate Not Valid!");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					JOptionPane.showMessageDialog(null,
							"Certificate Has Been Expired");
					thisDialog.setExpired(true);					
					thisDialog.setVisible(false);
				}
				System.gc();
			}
		} else {
			// Cancel hides the dialog and stores nothing, so every getter except getThumbPrint set
			// earlier by a caller returns null.
			thisDialog.setVisible(false);
		}
	}

	public void windowGainedFocus(WindowEvent e) {
		System.out.println("Foucs Gained");
		// This runs every time the dialog regains focus, for example after a message box closes,
		// so it is resized and centred again each time.
		thisDialog.setSize(new Dimension(750, 230));
		thisDialog.setLocationRelativeTo(null);
	}

	public void windowLostFocus(WindowEvent e) {
		System.out.println("Foucs Lost===>");
		// Focus lost to a message box keeps the dialog open for another pick. Any other focus loss
		// disposes it, so switching to another window ends the selection with nothing stored.
		if (e.getOppositeWindow() != null && e.getOppositeWindow().getOwner() == JOptionPane.getRootFrame()) {
			return;
		}
		thisDialog.setFocusableWindowState(true);
		thisDialog.dispose();
	}

	/**
	 * indicates about the closing of the window.
	 */
	public void removeFr() {
		JOptionPane.showMessageDialog(null,
				"No Activity For a long time ..closing ..window..!");
	}
	
	/**
	 * Builds one string of serial numbers, each followed by "|~~|"; two certificates with serials
	 * A and B give "A|~~|B|~~|", and a keystore with no matching certificates gives "".
	 */
	public String getCertList(){
		
		C1Signer c1sign = new C1Signer();
		CertBean[] certBean = c1sign.getCertDetails(ks, keyType);
		
		String strArrCertList ="";
 
		for (int i = 0; i < certBean.length; i++) {			
			strArrCertList += certBean[i].getSerialNo()+"|~~|"; 
		}
		
		return strArrCertList;
	}
	
	private void setAlias(String alias){		
		this.alias=alias;		
	}
	
	public String getAlias(){		
		return this.alias;		
	}
	
	private void setPublicKey(String publicKey){		
		this.publicKey=publicKey;		
	}
	
	public String getPublicKey(){		
		return this.publicKey;		
	}
		
	private void setCertSrNo(String certSrNo){		
		this.certSrNo=certSrNo;		
	}
	
	public String getCertSrNo(){		
		return this.certSrNo;		
	}
	
	private void setIssuerDN(String issuerDN){		
		this.issuerDN=issuerDN;		
	}
	
	public String getIssuerDN(){		
		return this.issuerDN;		
	}
	
	private void setSubjectDN(String subjectDN){		
		this.subjectDN=subjectDN;		
	}
	
	public String getSubjectDN(){		
		return this.subjectDN;		
	}
	
	private void setExpiryDate(String expiryDate){		
		this.expiryDate=expiryDate;		
	}
	
	public String getExpiryDate(){		
		return this.expiryDate;		
	}
	
	private void setValidFrom(String validFrom){		
		this.validFrom=validFrom;		
	}
	
	public String getValidFrom(){		
		return this.validFrom;		
	}
	
	private void setKeyUses(String keyUses){		
		this.keyUses=keyUses;		
	}
	
	public String getKeyUses(){		
		return this.keyUses;		
	}
	
	/**
	 * True only after Ok is pressed on an expired certificate; it stays false after Cancel.
	 */
	public boolean getExpired(){
		
		return this.expired;	
	}
	
    public void setExpired(boolean expired){
    	
    	this.expired=expired;		
	}
}
