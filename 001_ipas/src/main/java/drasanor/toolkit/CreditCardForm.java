/*
 * Builds a fixed-size Swing panel that collects credit card details and a billing address, and
 * exposes the entries through trimmed getters. The path-taking constructor lays out the rows,
 * fills the expiration and card-type boxes from fixed arrays, and loads the country and state
 * lists from table files. Every listened text field reports each key release through
 * notifyFormStateChanged, which fires a "UserInput" property change carrying "complete" or
 * "incomplete". Picking a country switches the state row between a state combo box and a free-text
 * postal code field, and the state getters read whichever is visible. toString assembles a text
 * summary with the card number masked.
 */
package drasanor.toolkit;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

public class CreditCardForm extends JPanel
	{
	/**
	 * The order matters: getCardExpMonth turns the selected index into a month number by adding
	 * one, so the entries must stay January through December.
	 */
	private String[] months   = { "January", "February", "March",
			    	   				"April",   "May",      "June",
			    					"July",    "August",   "September",
			    					"October", "November", "December" };

	/**
	 * getCardExpYear derives the two-digit year as selected index plus 6, so these entries must
	 * stay consecutive and start at 2006; appending a year works only if it continues the
	 * sequence.
	 */
	private String[] years = { "2006", "2007", "2008", "2009", "2010", "2011", "2012" };
	
	private String[] cardTypes = { "MasterCard", "Visa", "American Express"};

	/**
	 * Assigned only by the path-taking constructor and left null by the no-argument one; it serves
	 * as the country box's item list and maps a selected index to a code.
	 */
	private CountryCodes countryCodes;
	
	/**
	 * Also assigned only by the path-taking constructor; it is both the state box's item list and
	 * the source of codes and names by index.
	 */
	private StateCodes   stateCodes;
	
	
	private JPanel expirationPanel = new JPanel();
	private JLabel  expirationLabel = new JLabel();
	private BoxLayout2  expirationLayout = new BoxLayout2();
	private JPanel cardNumberPanel = new JPanel();
	private JLabel  cardNumberLabel = new JLabel();
	private JTextField cardNumberField = new JTextField();
	private BoxLayout2  cardNumberLayout = new BoxLayout2();
	private JComboBox expYearBox = new JComboBox();
	private JComboBox expMonthBox = new JComboBox();
	private JPanel firstNamePanel = new JPanel();
	private JLabel  firstNameLabel = new JLabel();
	private JTextField firstNameField = new JTextField();
	private BoxLayout2 firstNameLayout = new BoxLayout2();
	private JPanel addressPanel = new JPanel();
	private JLabel  addressLabel = new JLabel();
	private JTextField addressField = new JTextField();
	private BoxLayout2 addressLayout = new BoxLayout2();
	private VerticalFlowLayout mainLayout = new VerticalFlowLayout();
	private JPanel cityPanel = new JPanel();
	private JLabel cityLabel  = new JLabel();
	private JTextField cityField  = new JTextField();
	private JLabel  stateLabel  = new JLabel();
	private JComboBox stateBox  = new JComboBox();
	private JLabel  zipLabel = new JLabel();
	private JTextField zipField = new JTextField();
	private BoxLayout2 cityLayout  = new BoxLayout2();
	private JPanel phonePanel   = new JPanel();
	private JLabel  phoneLabel  = new JLabel();
	private JTextField phoneField = new JTextField();
	private BoxLayout2 phoneLayout = new BoxLayout2();
	private JLabel cvvLabel  = new JLabel();
	private JTextField cvvField  = new JTextField();
	private JPanel countryPanel = new JPanel();
	private JLabel  countryLabel = new JLabel();
	private JComboBox countryBox = new JComboBox();
	private BoxLayout2 countryLayout = new BoxLayout2();
	private JPanel spacerPanel = new JPanel();
	private JPanel cardTypePanel = new JPanel();
	private JLabel  cardTypeLabel  = new JLabel();
	private JComboBox cardTypeBox = new JComboBox();
	private BoxLayout2 cardTypeLayout = new BoxLayout2();
	private JLabel  lastNameLabel  = new JLabel();
	private JTextField lastNameField = new JTextField();
	private JPanel lastNamePanel = new JPanel();
	private BoxLayout2 lastNameLayout = new BoxLayout2();
	private JPanel headerPanel     = new JPanel();
	private JLabel headerLabel     = new JLabel();
	private JPanel statePanel      = new JPanel();
	private BoxLayout2 stateLayout = new BoxLayout2();
	private JTextField postalCodeField = new JTextField();
	private JPanel emailPanel      = new JPanel();
	private BoxLayout2 emailLayout = new BoxLayout2();
	private JLabel emailLabel = new JLabel();
	private JTextField emailField = new JTextField();
  
  /**
   * Only lays out the components: the combo boxes stay empty and no tables are loaded. Any
   * exception is printed and swallowed, leaving a partly built panel.
   */
  public CreditCardForm()
    {
    try
      {
      initComponents();
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }
    }

  /**
   * pathToTables is joined to the file names with no separator added, so it must already end with
   * one. Any exception, such as a table that fails to load, is printed and skips every step after
   * it.
   */
  public CreditCardForm(String pathToTables)
    {  
    try
      {
      initComponents();
      expYearBox.setModel(new DefaultComboBoxModel(years));
      expMonthBox.setModel(new DefaultComboBoxModel(months));
      cardTypeBox.setModel(new DefaultComboBoxModel(cardTypes));
      // The card type row is shown and the CVV label and field are hidden, so the CVV value never
      // appears on this form.
      cardTypePanel.setVisible(true);
      cvvLabel.setVisible(false);
      cvvField.setVisible(false);
      // countryCodes must be assigned before the selection below changes. That change fires the
      // country box's item listener, and onCountryChanged reads countryCodes.
      countryCodes = new CountryCodes(pathToTables + "ISO3166 Country Codes.txt");
      countryBox.setModel(new DefaultComboBoxModel(countryCodes));
      // Selecting an index that differs from the current one fires onCountryChanged, which sets
      // the initial visibility of stateBox and postalCodeField to match the chosen country.
      countryBox.setSelectedIndex(countryCodes.getUnitedStatesIndex());
      stateCodes = new StateCodes(pathToTables + "USPS State Abbreviations.txt");
      stateBox.setModel(new DefaultComboBoxModel(stateCodes));      
      }
    catch (Exception exception)
      {
      exception.printStackTrace();
      }
    }
  
	
  /**
   * Fixes the panel at 450 by 265 pixels and gives most labels a 90-pixel right-aligned width so
   * the field columns line up. It attaches listeners, then nests each label and input in a row
   * panel; the closing add calls set the top-to-bottom order of the rows.
   */
  private void initComponents() throws Exception
    {
    setLayout(mainLayout);
    setBorder(BorderFactory.createEtchedBorder());
    setMinimumSize(new Dimension(450, 265));
    setMaximumSize(new Dimension(450, 265));
    setPreferredSize(new Dimension(450, 265));
    setSize(new Dimension(450, 265));
    cardNumberLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    cardNumberLabel.setPreferredSize(new Dimension(90, 15));
    cardNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    cardNumberLabel.setText("Credit Card # ");
    cardNumberField.setFont(new Font("Dialog", Font.BOLD, 11));
    cardNumberField.setText("");
    // keyReleased is used because by then the typed character is already in the field, so the
    // completeness check sees the current text.
    cardNumberField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    cardNumberPanel.setLayout(cardNumberLayout);
    expirationLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    expirationLabel.setPreferredSize(new Dimension(90, 15));
    expirationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    expirationLabel.setText("Expiration Date: ");
    expirationPanel.setLayout(expirationLayout);
    firstNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    firstNameLabel.setPreferredSize(new Dimension(90, 15));
    firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    firstNameLabel.setText("First Name: ");
    firstNameField.setFont(new Font("Dialog", Font.BOLD, 11));
    firstNameField.setText("");
    firstNameField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    firstNamePanel.setLayout(firstNameLayout);
    addressLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    addressLabel.setPreferredSize(new Dimension(90, 15));
    addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    addressLabel.setText("Address: ");
    addressField.setFont(new Font("Dialog", Font.BOLD, 11));
    addressField.setText("");
    addressField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    addressPanel.setLayout(addressLayout);
    cityLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    cityLabel.setPreferredSize(new Dimension(90, 15));
    cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    cityLabel.setText("City: ");
    cityField.setFont(new Font("Dialog", Font.BOLD, 11));
    cityField.setText("");
    cityField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    stateLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    stateLabel.setPreferredSize(new Dimension(90, 15));
    stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    stateLabel.setText("  State/Parish: ");
    zipLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    zipLabel.setText("  ZIP: ");
    zipField.setFont(new Font("Dialog", Font.BOLD, 11));
    zipField.setText("");
    zipField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    cityPanel.setLayout(cityLayout);
    phoneLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    phoneLabel.setPreferredSize(new Dimension(90, 15));
    phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    phoneLabel.setText("Phone: ");
    phoneField.setFont(new Font("Dialog", Font.BOLD, 11));
    phoneField.setText("");
    phoneField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    phonePanel.setLayout(phoneLayout);
    emailLabel.setText("EMail: ");
    emailLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    emailLabel.setPreferredSize(new Dimension(90, 15));
    emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    emailField.setFont(new Font("Dialog", Font.BOLD, 11));
    emailField.setText("");
    emailField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    cvvLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    cvvLabel.setText("  CVV2 # ");
    cvvField.setFont(new Font("Dialog", Font.BOLD, 11));
    // cvvField and postalCodeField get no key listener, so typing in them fires no "UserInput"
    // event.
    cvvField.setText("");
    countryLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    countryLabel.setPreferredSize(new Dimension(90, 15));
    countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    countryLabel.setText("Country: ");
    countryPanel.setLayout(countryLayout);
    cityPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
    expMonthBox.setFont(new Font("Dialog", Font.BOLD, 11));
    expMonthBox.setBackground(Color.white);
    expYearBox.setFont(new Font("Dialog", Font.BOLD, 11));
    expYearBox.setBackground(Color.white);
    countryBox.setFont(new Font("Dialog", Font.BOLD, 11));
    countryBox.setBackground(Color.white);
    // The listener runs for both the deselect and the select event of one change; onCountryChanged
    // depends only on the current selection, so the second run gives the same result.
    countryBox.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e) { onCountryChanged(e); } });
    stateBox.setFont(new Font("Dialog", Font.BOLD, 11));
    stateBox.setBackground(Color.white);
    mainLayout.setAlignment(1);
    mainLayout.setVgap(0);
    cardTypeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    cardTypeLabel.setPreferredSize(new Dimension(90, 15));
    cardTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    cardTypeLabel.setText("Credit Card Type: ");
    cardTypePanel.setLayout(cardTypeLayout);
    lastNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    lastNameLabel.setPreferredSize(new Dimension(90, 15));
    lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lastNameLabel.setText("Last Name: ");
    lastNameField.setFont(new Font("Dialog", Font.BOLD, 11));
    lastNameField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { notifyFormStateChanged(); } });
    lastNamePanel.setLayout(lastNameLayout);
    headerLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
    headerLabel.setText("Credit Card Billing Information");
    statePanel.setLayout(stateLayout);
    postalCodeField.setFont(new Font("Dialog", Font.BOLD, 11));
    postalCodeField.setText("");
    cardTypeBox.setFont(new Font("Dialog", Font.BOLD, 11));
    emailPanel.setLayout(emailLayout);
    emailLabel.setPreferredSize(new Dimension(90, 15));
    emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    expirationPanel.add(expirationLabel);
    expirationPanel.add(expMonthBox);
    expirationPanel.add(expYearBox);
    expirationPanel.add(cvvLabel);
    expirationPanel.add(cvvField);
    addressPanel.add(addressLabel);
    addressPanel.add(addressField);
    firstNamePanel.add(firstNameLabel);
    firstNamePanel.add(firstNameField);
    cardNumberPanel.add(cardNumberLabel);
    cardNumberPanel.add(cardNumberField);
    countryPanel.add(countryLabel);
    countryPanel.add(countryBox);
    phonePanel.add(phoneLabel);
    phonePanel.add(phoneField);
    cityPanel.add(cityLabel);
    cityPanel.add(cityField);
    cardTypePanel.add(cardTypeLabel);
    cardTypePanel.add(cardTypeBox);
    headerPanel.add(headerLabel);
    lastNamePanel.add(lastNameLabel);
    lastNamePanel.add(lastNameField);
    statePanel.add(stateLabel);
    statePanel.add(stateBox);
    // postalCodeField shares the state row and is shown in place of stateBox for non-US countries;
    // zipLabel's text is switched to match.
    statePanel.add(postalCodeField);
    statePanel.add(zipLabel);
    statePanel.add(zipField);
    emailPanel.add(emailLabel);
    emailPanel.add(emailField);
    add(cardTypePanel);
    add(cardNumberPanel);
    add(expirationPanel);
    // spacerPanel separates the three card rows above it from the billing rows added after it.
    add(spacerPanel);
    add(headerPanel);
    add(firstNamePanel);
    add(lastNamePanel);
    add(countryPanel);
    add(addressPanel);
    add(cityPanel);
    add(statePanel);
    add(phonePanel);
    add(emailPanel);
    }

  /**
   * The old value is always the empty string, which differs from both new values, so an event
   * fires on every call even when the completeness state has not changed.
   */
  private void notifyFormStateChanged()
    {
    if (isFormComplete())
    	firePropertyChange("UserInput", "", "complete");
    else
    	firePropertyChange("UserInput", "", "incomplete");
    }
   /**
    * Compares the selected country's two-letter code with "US", ignoring case. US shows the state
    * box under a "ZIP" label; any other country shows the postal code field under a "Postal Code"
    * label.
    */
   private void onCountryChanged(ItemEvent e)
	   {
	   if (getCustomerCountryCode().equalsIgnoreCase("US"))
		   {
		   zipLabel.setText("  ZIP: ");
		   postalCodeField.setVisible(false);
		   stateBox.setVisible(true);
		   }
	   else
		   {
		   zipLabel.setText("  Postal Code: ");
		   postalCodeField.setVisible(true);
		   stateBox.setVisible(false);
		   }
	   }
   
   public String getCardNumber()
    {
    return(cardNumberField.getText().trim());
    }
  
   /**
    * Replaces every non-space character except the last four with 'x'; for example, "4111 1111
    * 1111 1111" becomes "xxxx xxxx xxxx 1111". A number of four characters or fewer is returned
    * unchanged.
    */
   public String getBlankedOutCardNumber()
   	{
   	char[] c = getCardNumber().toCharArray();
   	for (int i = 0; i < c.length-4; i++)
   	{
   	if (c[i] != ' ')
   		c[i] = 'x';
   	}
   	return (new String(c));
   	}
   
   public String getCardExpMonth()
   	{
   	// NOTE: this routine assumes that the index number corresponds
   	// to the integer value of the month (e.g., 0 -> January, 1 -> February), etc.
   	int index = expMonthBox.getSelectedIndex()+1;
   	// Zero-pads to two digits: index 0 gives "01" and index 11 gives "12". With nothing selected
   	// the index is -1, which gives "00".
   	return index < 10 ? "0" + index : ""+index;
   	}

   public String getCardExpYear()
		{
		// NOTE: this routine assumes that the index number corresponds
		// to the two-digit year offset by 6 (e.g., 0 -> 2006, 1 -> 2007), etc.
		int index = expYearBox.getSelectedIndex()+6;
		// Index 0 gives 6, returned as "06"; index 4 gives 10, returned as "10".
		return index < 10 ? "0" + index : ""+index;
		}

   public String getCustomerName()
   	{
   	// Always joins the two parts with one space, so an empty first or last name leaves a leading
   	// or trailing space.
   	return getCustomerFirstName()+' '+getCustomerLastName();
   	}
   public String getCustomerFirstName()
   	{
   	return(firstNameField.getText().trim());
   	}
   
   public String getCustomerLastName()
  	{
  	return(lastNameField.getText().trim());
  	}
   
   public String getCustomerCountryCode()
   	{
   	// Maps the selected country index to its two-letter code column; onCountryChanged relies on
   	// this value.
   	return(countryCodes.codeAt(CountryCodes.CODE_A2, countryBox.getSelectedIndex()));
   	}
   
   public String getCustomerAddress()
   	{
   	return(addressField.getText().trim());
   	}
   public String getCustomerCity()
   	{
   	return(cityField.getText().trim());
   	}
   /**
    * The visible control decides the source: a code from the state table by index, or the postal
    * code field's text, which is returned untrimmed.
    */
   public String getCustomerStateCode()
   	{
   	return (stateBox.isVisible() ?
   					stateCodes.codeAt(stateBox.getSelectedIndex()) :
   					postalCodeField.getText());
   	}
   /**
    * Same choice as getCustomerStateCode, but returns the state's name from the table instead of
    * its code.
    */
   public String getCustomerState()
  	{
  	return (stateBox.isVisible() ?
  					stateCodes.stateNameAt(stateBox.getSelectedIndex()) :
  					postalCodeField.getText());
  	}
   public String getCustomerZIP()
   	{
   	return(zipField.getText().trim());
   	}
   public String getCustomerPhone()
   	{
   	return(phoneField.getText().trim());
   	}
   public String getCustomerEMail()
  	{
  	return(emailField.getText().trim());
  	}
  
    
  /**
   * Puts keyboard focus in the card number field; stop does nothing.
   */
  public void start()
    {
    cardNumberField.requestFocus();
    }

  public void stop()
    {
    }

  
   /**
    * Tests raw text length, so a field holding only spaces counts as filled. The card type,
    * expiration, country, state, CVV and postal code field are not checked.
    */
   public boolean isFormComplete()
    {
    boolean completed = true;
    if (cardNumberField.getText().length() == 0)
      completed = false;
    if (firstNameField.getText().length() == 0)
      completed = false;
    if (lastNameField.getText().length() == 0)
      completed = false;
    if (addressField.getText().length() == 0)
      completed = false;
    if (cityField.getText().length() == 0)
      completed = false;
    if (zipField.getText().length() == 0)
       completed = false;
    if (phoneField.getText().length() == 0)
       completed = false;
    if (emailField.getText().length() == 0)
       completed = false;
    return(completed);
    }

  /**
   * setText on a field fires no key event, so callers that fill fields in code can call this to
   * publish the current completeness state.
   */
  public void revalidateForm()
    {
    notifyFormStateChanged();
    }


  /**
   * Needs the tables loaded by the path-taking constructor, because stateCodes is used here. Month
   * index 5 reads back as "06" and year index 2 as "08". The closing notification lets listeners
   * see "complete", since every checked field is now non-empty.
   */
  public void setupTestInformation()
    {
    cardNumberField.setText("4111 1111 1111 1111");
    expMonthBox.setSelectedIndex(5);
    expYearBox.setSelectedIndex(2);
    firstNameField.setText("First Name");
    lastNameField.setText("Last Name");
    addressField.setText("P.O. Box ABC");
    cityField.setText("City");
    stateBox.setSelectedIndex(stateCodes.findIndexOf("TEXAS"));
    zipField.setText("00000");
    phoneField.setText("000-000-0000");
    emailField.setText("test@sample.example");
    notifyFormStateChanged();
    }

  /**
   * Uses a newline as the separator between lines.
   */
  public String toString()
    {
    return(toString("\n"));
    }
  
  /**
   * lineBreak is appended after each line and also once on its own, leaving a blank line between
   * the expiration line and the billing address. The card number appears only in masked form, and
   * the state part comes from getCustomerStateCode, so it depends on which state control is
   * visible.
   */
  public String toString(String lineBreak)
    {
    StringBuffer s = new StringBuffer();
    s.append("Credit Card #"+getBlankedOutCardNumber());s.append(lineBreak);
    s.append("   expires: "+getCardExpMonth()+'/'+getCardExpYear());s.append(lineBreak);
    s.append(lineBreak);
    s.append("Billing Address:");s.append(lineBreak);
    s.append("    "+getCustomerFirstName()+' '+getCustomerLastName());s.append(lineBreak);
    s.append("    "+getCustomerAddress());s.append(lineBreak);
    s.append("    "+getCustomerCity()+", "+getCustomerStateCode()+"    "+getCustomerZIP());s.append(lineBreak);
    s.append("Phone: "+getCustomerPhone());s.append(lineBreak);
    s.append("EMail: "+getCustomerEMail());s.append(lineBreak);
    return s.toString();
    }
	}
