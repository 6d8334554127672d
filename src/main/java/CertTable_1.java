import javax.swing.JTable;

/**
 * The certificate table of CertPopUp.
 */
public class CertTable_1 extends JTable {
	private static final long serialVersionUID = 1L;

	public CertTable_1(Object[][] data, String[] columnNames) {
		super(data, columnNames);
	}
}
