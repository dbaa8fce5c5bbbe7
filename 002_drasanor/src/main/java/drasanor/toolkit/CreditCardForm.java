/*
 * Builds a fixed-size Swing panel that collects a credit card's type, number and expiry date, plus
 * the cardholder's name, country, address, city, state or region, postal code and phone. The
 * two-argument constructor loads country and state tables from text files under a given directory
 * into the combo boxes and keeps an ActionListener. Each key release in a text field runs
 * validateFields, which reports "CreditCardForm_complete" or "CreditCardForm_incomplete" to that
 * listener. Changing the country switches between a state combo box and a free-text region field,
 * and the getters read the current values back, trimmed and in card-processing form.
 */
package drasanor.toolkit;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public 
class CreditCardForm extends JPanel
{	
	
	/**
	 * Only lays out the components: the combo boxes get no models and no listener is stored, so
	 * the data-dependent getters have nothing to read.
	 */
	public 
	CreditCardForm()
	{
		try{
			initComponents();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

// Attributes
	private String[] monthNames = {"January","February","March","April","May","June","July","August","September","October","November","December"};
	/**
	 * getCardExpYear turns a list position into a two-digit year by adding 6, so this list must
	 * start at 2006 and run in consecutive years.
	 */
	private String[] expYears = {"2006","2007","2008","2009","2010","2011","2012"};
	private String[] cardTypes = {"MasterCard", "Visa", "American Express"};
	private CountryCodes countryCodes;
	private StateCodes stateCodes;
	/**
	 * Receives an ActionEvent from validateFields after every key release in a tracked field, not
	 * only when completion changes.
	 */
	private ActionListener listener;   //signal either completed or incompleted

	public 
	CreditCardForm(ActionListener listener,
								 String pathToTables)
	{
		// Any exception, including a failure to read a table file, is printed and stops the rest
		// of this block, so later combo boxes stay unfilled and the listener stays unset.
		try{
			initComponents();
			cbExpYear.setModel(new DefaultComboBoxModel(expYears));
			cbExpMonth.setModel(new DefaultComboBoxModel(monthNames));
			cbCCType.setModel(new DefaultComboBoxModel(cardTypes));
			// CVV2 is hidden here, and validateFields never checks it.
			pnlCCType.setVisible(true);
			lblCVV2.setVisible(false);
			tbCVV2.setVisible( false);
			// pathToTables is joined to the file name by plain concatenation, so it must already
			// end with a path separator.
			countryCodes =new drasanor.toolkit.CountryCodes(  //build link to data
								new StringBuffer().append(pathToTables)
								.append("ISO3166 Country Codes.txt")
								.toString()
								);
				// countryCodes is assigned before the selection below because selecting a country
				// can fire onCountryChanged, which reads countryCodes through
				// getCustomerCountryCode.
				cbCountry.setModel(new DefaultComboBoxModel(countryCodes));
				// Selecting the United States entry makes the state combo box and the "ZIP" label
				// the starting layout whenever this call changes the selection.
				cbCountry.setSelectedIndex(countryCodes.getUnitedStatesIndex());
			stateCodes =new drasanor.toolkit.StateCodes(  //build link to data
								new StringBuffer().append(pathToTables)
								.append("USPS State Abbreviations.txt")
								.toString()
								);
				cbState.setModel(new DefaultComboBoxModel(stateCodes));
			// register the listener
			this.listener=listener;
			
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}//constructor


	private void 
	initComponents()
		throws Exception
	{		
		// The vertical flow layout stacks the row panels added at the end of this method, top to
		// bottom.
		this.setLayout(verticalFlowLayout1);
		this.setBorder(BorderFactory.createEtchedBorder());
		// Setting the minimum, maximum and preferred size to the same 450 by 250 keeps enclosing
		// layouts from stretching or shrinking the panel.
		this.setMinimumSize(new Dimension(450,250));
		this.setMaximumSize(new Dimension(450,250));
		this.setPreferredSize(new Dimension(450,250));
		this.setSize(new Dimension(450,250));
	
	
		// Font style 0 is Font.PLAIN for labels, and style 1, used on the entry fields, is
		// Font.BOLD; every label gets a 90-pixel preferred width so the fields line up in one
		// column.
		lblCCNum.setFont(new java.awt.Font("Dialog", 0, 11));
		lblCCNum.setPreferredSize(new Dimension(90, 15));
		lblCCNum.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCCNum.setText("Credit Card # ");
	
		
		tbCardNumber.setFont(new java.awt.Font("Dialog", 1, 11));
		tbCardNumber.
			setText("");
		// Key releases rather than key presses are used so that the field text already includes
		// the typed character when validateFields reads it.
		tbCardNumber.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});
	
		pnlCCNum.
			setLayout(boxLayout21);

		lblExpDate.setFont(new java.awt.Font("Dialog", 0, 11));
		lblExpDate.setPreferredSize(new Dimension(90, 15));
		lblExpDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblExpDate.
			setText("Expiration Date: ");

		
		pnlExpDate.
			setLayout( actCodeLayout );

		
		
		lblFirstName.setFont(new java.awt.Font("Dialog", 0, 11));
		lblFirstName.setPreferredSize(new Dimension(90, 15));
		lblFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFirstName.
			setText("First Name: ");


		tbFirstName.setFont(new java.awt.Font("Dialog", 1, 11));
		tbFirstName.
			setText("");
		tbFirstName.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});

		pnlFirstName.
			setLayout( boxLayout22 );

		lblAddress.setFont(new java.awt.Font("Dialog", 0, 11));
		lblAddress.setPreferredSize(new Dimension(90, 15));
		lblAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAddress.
			setText("Address: ");


		
	
		tbAddress.setFont(new java.awt.Font("Dialog", 1, 11));
		tbAddress.
			setText("");
		tbAddress.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
		});
	
		pnlAddress.
			setLayout( boxLayout23 );
		
		lblCity.setFont(new java.awt.Font("Dialog", 0, 11));
		lblCity.setPreferredSize(new Dimension(90, 15));
		lblCity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCity.
			setText("City: ");


		tbCity.setFont(new java.awt.Font("Dialog", 1, 11));
		tbCity.
			setText("");
		tbCity.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});

		lblState.setFont(new java.awt.Font("Dialog", 0, 11));
		lblState.setPreferredSize(new Dimension(90, 15));
		lblState.setHorizontalAlignment(SwingConstants.RIGHT);
		lblState.
			setText("  State/Parish: ");

		lblZIP.setFont(new java.awt.Font("Dialog", 0, 11));
		lblZIP.setText("  ZIP: ");


		tbZIP.setFont(new java.awt.Font("Dialog", 1, 11));
		tbZIP.
			setText("");
		tbZIP.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});

		pnlCity.
			setLayout( boxLayout24 );

		lblPhone.setFont(new java.awt.Font("Dialog", 0, 11));
		lblPhone.setPreferredSize(new Dimension(90, 15));
		lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhone.
			setText("Phone: ");


		
	
		tbPhone.setFont(new java.awt.Font("Dialog", 1, 11));
		tbPhone.
			setText("");
		tbPhone.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});
	
		pnlPhone.
			setLayout( boxLayout25 );

		lblCVV2.setFont(new java.awt.Font("Dialog", 0, 11));
		lblCVV2.
			setText("  CVV2 # ");


		
	
		tbCVV2.setFont(new java.awt.Font("Dialog", 1, 11));
		tbCVV2.
			setText("");

		lblCountry.setFont(new java.awt.Font("Dialog", 0, 11));
		lblCountry.setPreferredSize(new Dimension(90, 15));
		lblCountry.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCountry.
			setText("Country: ");
		
	
		pnlCountry.
			setLayout( boxLayout26 );
		pnlCity.setFont(new java.awt.Font("Dialog", 0, 11));
	
		cbExpMonth.setFont(new java.awt.Font("Dialog", 1, 11));
		cbExpMonth.setBackground(Color.white);
	
		cbExpYear.setFont(new java.awt.Font("Dialog", 1, 11));
		cbExpYear.setBackground(Color.white);
	
		cbCountry.setFont(new java.awt.Font("Dialog", 1, 11));
		cbCountry.setBackground(Color.white);

		// ItemListener fires for both the deselected and the newly selected item, so
		// onCountryChanged can run twice per change; it reads the current selection each time, so
		// the result is the same.
		cbCountry.
			addItemListener( new ItemListener () { 
				public void itemStateChanged(ItemEvent e) { onCountryChanged(e); } } );

		cbState.setFont(new java.awt.Font("Dialog", 1, 11));
		cbState.setBackground(Color.white);
	
	
		verticalFlowLayout1.setAlignment(1);
		verticalFlowLayout1.setVgap(0);

		lblCCType.setFont(new java.awt.Font("Dialog", 0, 11));
		lblCCType.setPreferredSize(new Dimension(90, 15));
		lblCCType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCCType.
			setText("Credit Card Type: ");
		
	
		pnlCCType.
			setLayout( boxLayout27 );

		lblLastName.setFont(new java.awt.Font("Dialog", 0, 11));
		lblLastName.setPreferredSize(new Dimension(90, 15));
		lblLastName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLastName.
			setText("Last Name: ");


		tbLastName.setFont(new java.awt.Font("Dialog", 1, 11));
		tbLastName.
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					validateFields();
				}
			});
		

		pnlLastName.
			setLayout( boxLayout28 );

		lblBillingInfo.setFont(new java.awt.Font("Dialog", 0, 11));
		lblBillingInfo.setHorizontalAlignment(SwingConstants.LEFT);
		lblBillingInfo.
			setText("Credit Card Billing Information");

		// This row holds both the state combo box and the region text field; onCountryChanged
		// shows exactly one of them.
		pnlStateZIP.
			setLayout( boxLayout29 );

		tbParish.setFont(new java.awt.Font("Dialog", 1, 11));
		tbParish.
			setText("");

		cbCCType.setFont(new java.awt.Font("Dialog", 1, 11));

		pnlExpDate.add(lblExpDate);
		pnlExpDate.add(cbExpMonth);
		pnlExpDate.add(cbExpYear);
		pnlExpDate.add(lblCVV2);
		pnlExpDate.add(tbCVV2);
		
		pnlAddress.add(lblAddress);
		pnlAddress.add(tbAddress);
		
		pnlFirstName.add(lblFirstName);
		pnlFirstName.add(tbFirstName);
		
		
		pnlCCNum.add(lblCCNum);
		pnlCCNum.add(tbCardNumber);
		
		pnlCountry.add(lblCountry);
		pnlCountry.add(cbCountry);

		pnlPhone.add(lblPhone);
		pnlPhone.add(tbPhone);

		pnlCity.add(lblCity);
		pnlCity.add(tbCity);
 
		pnlCCType.add(lblCCType);
		pnlCCType.add(cbCCType);

		pnlBillingInfo.add(lblBillingInfo);
		pnlLastName.add(lblLastName);
		pnlLastName.add(tbLastName);

		pnlStateZIP.add(lblState);
		pnlStateZIP.add(cbState);
		pnlStateZIP.add(tbParish);
		pnlStateZIP.add(lblZIP);
		pnlStateZIP.add(tbZIP);
		
					
		// Order of these calls fixes the on-screen order; pnlGap1 is an empty panel that only
		// separates the card section from the billing section.
		add(pnlCCType);
		add(pnlCCNum);
		add(pnlExpDate);
		add(pnlGap1);
		add(pnlBillingInfo);
		add(pnlFirstName);
		add(pnlLastName);
		add(pnlCountry);
		add(pnlAddress);
		add(pnlCity);
		add(pnlStateZIP);
		add(pnlPhone);
		
	}//initComponents

	
	JPanel     pnlExpDate =  new JPanel(); //in overall layout
	JLabel     lblExpDate =  new JLabel(); //in pnlExpDate
	BoxLayout2 actCodeLayout =  new BoxLayout2(); //layout of pnlExpDate
	JPanel     pnlCCNum =  new JPanel(); //in overall layout
	JLabel     lblCCNum =  new JLabel();
	JTextField tbCardNumber =  new JTextField();
	BoxLayout2 boxLayout21 =  new BoxLayout2();
	JComboBox cbExpYear =  new JComboBox<>(); //in pnlExpDate
	JComboBox cbExpMonth =  new JComboBox<>(); //in pnlExpDate
	JPanel     pnlFirstName =  new JPanel(); //in overall layout
	JLabel     lblFirstName =  new JLabel();
	JTextField tbFirstName =  new JTextField();
	BoxLayout2 boxLayout22 =  new BoxLayout2();

	JPanel     pnlAddress =  new JPanel(); //in overall layout
	JLabel     lblAddress =  new JLabel();  //in pnlAddress
	JTextField tbAddress =  new JTextField();//in pnlAddress
	BoxLayout2 boxLayout23 =  new BoxLayout2(); //layout of pnlAddress
	
	VerticalFlowLayout verticalFlowLayout1 =  new VerticalFlowLayout(); //defines overall layout
	JPanel     pnlCity =  new JPanel(); //in overall layout
	JLabel     lblCity =  new JLabel();//in pnlCity
	JTextField tbCity =  new JTextField();
	JLabel     lblState =  new JLabel(); //in pnlStateZIP
	JComboBox cbState =  new JComboBox<>(); //in pnlStateZIP
	JLabel     lblZIP =  new JLabel(); //in pnlStateZIP
	JTextField tbZIP =  new JTextField();
	BoxLayout2 boxLayout24 =  new BoxLayout2();

	JPanel     pnlPhone =  new JPanel(); //in overall layout
	JLabel     lblPhone =  new JLabel();
	JTextField tbPhone =  new JTextField();
	BoxLayout2 boxLayout25 =  new BoxLayout2();

	JLabel     lblCVV2 =  new JLabel(); //in pnlExpDate
	JTextField tbCVV2 =  new JTextField();
	
	JPanel     pnlCountry =  new JPanel(); //in overall layout
	JLabel     lblCountry =  new JLabel(); //in pnlCountry
	JComboBox cbCountry =  new JComboBox<>(); //in pnlCountry
	BoxLayout2 boxLayout26 =  new BoxLayout2();
	JPanel     pnlGap1 =  new JPanel(); //in overall layout
	JPanel     pnlCCType =  new JPanel(); //in overall layout
	JLabel     lblCCType =  new JLabel();
	JComboBox cbCCType =  new JComboBox<>(); //in pnlCCType
	BoxLayout2 boxLayout27 =  new BoxLayout2();

	JLabel     lblLastName =  new JLabel(); //in pnlLastName
	JTextField tbLastName =  new JTextField();
	JPanel     pnlLastName =  new JPanel();
	BoxLayout2 boxLayout28 =  new BoxLayout2();

	
	JPanel     pnlBillingInfo =  new JPanel(); //in overall layout
	JLabel     lblBillingInfo =  new JLabel();
	JPanel     pnlStateZIP =  new JPanel(); //in overall layout
	BoxLayout2 boxLayout29 =  new BoxLayout2();
	JTextField tbParish =  new JTextField();

	/**
	 * Only these seven text fields count: an empty text after the key release gives incomplete, so
	 * a single space counts as filled because nothing here trims. The CVV2, region and combo box
	 * values are not checked.
	 */
	private void
	validateFields()  // are all fields present (length > 0)
	{
		boolean completed = true;
		if(tbCardNumber.getText().length() == 0) completed = false;
		if(tbFirstName.getText().length() == 0) completed = false;
		if(tbLastName.getText().length() == 0) completed = false;
		if(tbAddress.getText().length() == 0) completed = false;
		if(tbCity.getText().length() == 0) completed = false;
		if(tbZIP.getText().length() == 0) completed = false;
		if(tbPhone.getText().length() == 0) completed = false;
		
		if(completed) listener.actionPerformed(new ActionEvent(this,0,"CreditCardForm_complete"));
		else listener.actionPerformed(new ActionEvent(this,0,"CreditCardForm_incomplete"));
	}//validateFields
	
	private void
	onCountryChanged(ItemEvent e)
	{
		// Compares the two-letter code ignoring case: "US" shows the state combo box and "ZIP"
		// label, and any other country shows the free-text region field and "Postal Code".
		if(getCustomerCountryCode().equalsIgnoreCase("US")){
			lblZIP.setText("  ZIP: ");
			tbParish.setVisible(false);
			cbState.setVisible(true);
		}
		else{
			lblZIP.setText("  Postal Code: ");
			tbParish.setVisible(true);
			cbState.setVisible(false);
		}
	}//onCountryChanged
	
	public String
	getCardNumber()
	{
		return tbCardNumber.getText().trim();
	}//getCardNumber

	/**
	 * Replaces each non-space character except the last four with 'x', keeping spaces so the
	 * grouping stays readable. For example, "4111 1111 1111 1111" (19 chars) loops over i 0 to 14
	 * and gives "xxxx xxxx xxxx 1111". A number of four characters or fewer comes back unchanged.
	 */
	public String
	getBlankedOutCardNumber()
	{
		char[] c =getCardNumber().toCharArray();
		for(int i =0; i < c .length - 4; i++){
			if(c[i]!=' ') c[i]='x';
		}
		return new String(c);
	}//getBlankedOutCardNumber
		
	public String
	getCardExpMonth()
	{
		// Converts the zero-based position to a month number with a leading zero: January (0)
		// gives "01", December (11) gives "12". With no selection the index is -1, giving "00".
		int index = cbExpMonth.getSelectedIndex() + 1;
		return (index<10)
						? new StringBuffer().append("0").append(index).toString()
						: new StringBuffer().append("").append(index).toString();
	}//getCardExpMonth
		
	public String
	getCardExpYear()
	{
		// Adding 6 maps the list position to the last two digits of the year: index 0 ("2006")
		// gives 6, which is padded to "06", and index 6 ("2012") gives "12".
		int index = cbExpYear.getSelectedIndex() + 6;
		return (index<10)
						? new StringBuffer().append("0").append(index).toString()
						: new StringBuffer().append("").append(index).toString();
	}//getCardExpYear
	
	public String
	getCustomerFirstName()
	{
		return tbFirstName.getText().trim();
	}//getCustomerFirstName

	public String
	getCustomerLastName()
	{
		return tbLastName.getText().trim();
	}//getCustomerLastName

	public String
	getCustomerCountryCode()
	{
		// Looks up the two-letter code in the same row order that fills cbCountry, so the combo
		// box index and the table index must stay in step.
		return countryCodes.codeAt(CountryCodes.CODE_A2 , cbCountry.getSelectedIndex());
	}//getCustomerCountryCode
	
	public String
	getCustomerAddress()
	{
		return tbAddress.getText().trim();
	}//getCustomerAddress

		public String
	getCustomerCity()
	{
		return tbCity.getText().trim();
	}//getCustomerCity

	public String
	getCustomerStateCode()
	{
		// Visibility set by onCountryChanged decides the source: the state table's code for the
		// selected row, or the region text as typed. The region text is returned untrimmed, unlike
		// the other fields.
		return cbState.isVisible()
				? stateCodes.codeAt( cbState.getSelectedIndex() )
				: tbParish.getText();
	}//getCustomerStateCode

	public String
	getCustomerZIP()
	{
		return tbZIP.getText().trim();
	}//getCustomerZIP
	
	public String
	getCustomerPhone()
	{
		return tbPhone.getText().trim();
	}//getCustomerPhone

	public void
	start()
	{
		// Puts keyboard focus on the card number field.
		tbCardNumber.requestFocus();
	}//start

	public void
	stop()
	{
	}//stop

	/**
	 * Fills every field validateFields checks and picks the "TEXAS" row for the state combo box.
	 * Month index 5 reads back as "06" and year index 2 as "08".
	 */
	public void
	setupTestInformation()
	{
		tbCardNumber.setText("4111 1111 1111 1111");
		cbExpMonth.setSelectedIndex(5);
		cbExpYear.setSelectedIndex(2);
	
		tbFirstName.setText("First Name");
		tbLastName.setText("Last Name");
		tbAddress.setText("P.O. Box ABC");
		tbCity.setText("City");
		cbState.setSelectedIndex( stateCodes.findIndexOf( "TEXAS" ) );
		tbZIP.setText("00000");
		tbPhone.setText( "000-000-0000" );
		
		// Calling setText does not produce key events, so validation is run by hand here to send
		// the complete event to the listener.
		validateFields();
	}//setupTestInformation
	
	/**
	 * Builds a multi-line summary, for example "Credit Card #xxxx xxxx xxxx 1111     expires:
	 * 06/08", a blank line, then an indented billing address and the phone. The card number is
	 * always masked through getBlankedOutCardNumber.
	 */
	public String
	toString()
	{
		StringBuffer s= new StringBuffer();
		s.append(new StringBuffer().append("Credit Card #")
				.append(getBlankedOutCardNumber()).append("     expires: ")   
				.append(getCardExpMonth()).append('/')
				.append(getCardExpYear()).append("\n\n")
				.toString());
	
		s.append("Billing Address:\n");
			s.append(new StringBuffer().append("    ")
				.append(getCustomerFirstName() )
				.append(' ')
				.append(getCustomerLastName() )
				.append('\n').toString() );
			s.append(new StringBuffer().append("    ")
				.append(getCustomerAddress() ).append('\n').toString());
			// Country is not printed; the state part is whichever of the state code or region text
			// getCustomerStateCode chooses.
			s.append( new StringBuffer().append("    ")
				.append(getCustomerCity())
				.append(", ")
				.append(getCustomerStateCode())
				.append("    ")
				.append(getCustomerZIP())
				.append('\n').toString()
				);
			s.append('\n');
			s.append(new StringBuffer()
				.append("Phone: ")
				.append(getCustomerPhone() )
				.append('\n')
				.toString()
			);
	
		return s.toString();
	}

}//class
