/*
 * Builds the log-in screen: a bordered card listing performer profiles in a one-column table, with
 * a round log-in button and two buttons that open the profile editor. The constructor that takes a
 * Performance pulls the frame, crew and performers from it, wires the selection listener and fills
 * the table. start() is then called to adapt the prompt, force profile creation when no profiles
 * exist, reload the list and restore the last chosen row. The current selection decides whether
 * log-in is enabled, and log-in saves the chosen row as a preference that restoreLastSelection
 * reads back the next time start() runs.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Performance;
import ipas.crew.Crew;
import ipas.performers.PerformerListEditor;
import ipas.performers.PerformerProfile;
import ipas.performers.PerformerProfileList;
import ipas.performers.Performers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

public class LogOnPanel extends JPanel {
  private Performance performance;
  
  private VerticalFlowLayout mainLayout = new VerticalFlowLayout();
  private JPanel contentPanel = new JPanel();
  private JbcBevelText titleLabel = new JbcBevelText();
  private Border cardBorder;
  private Frame mainFrame;
  private Border plainBorder;
  private Border northBorder;
  private JPanel loginPanel = new JPanel();
  private JButton editNamesButton = new JButton();
  private BorderLayout headerLayout = new BorderLayout();
  private BorderLayout cardLayout = new BorderLayout();
  private JbcEllipticPushButton logInButton = new JbcEllipticPushButton();
  private JPanel cardPanel = new JPanel();
  private JbcBevelText instructionLabel = new JbcBevelText();
  private JPanel headerPanel = new JPanel();
  private JPanel footerPanel = new JPanel();
  private JScrollPane listScrollPane = new JScrollPane();
  /**
   * Source of both the table rows and the profile returned by getSelectedUser; it stays null until
   * the Performance constructor sets it, so a ListModel must not be built before then.
   */
  private Performers performers;
  private JPanel buttonPanel = new JPanel();
  private BorderLayout footerLayout = new BorderLayout();
  private Crew crew;
  private VerticalFlowLayout loginLayout = new VerticalFlowLayout();
  private JButton newNameButton = new JButton();
  private JTable performerTable = new JTable();
  /**
   * Kept from the table after construction so the selection listener stays attached to the table's
   * own selection model.
   */
  private ListSelectionModel selectionModel;
  
  /**
   * Single-column view over the performer list, with each row showing the profile's toString text.
   * It fires no change events, so edits reach the table only when refreshList installs a new
   * model.
   */
  public class ListModel extends AbstractTableModel {
    PerformerProfileList list;
    
    public ListModel() {
      list = performers.getPerformerList();
    }
    
    public int getColumnCount() {
      return 1;
    }
    
    public int getRowCount() {
      return list.size();
    }
    
    /**
     * No column name is needed because initComponents removes the table header.
     */
    public String getColumnName(int col) {
      return null;
    }
    
    public Object getValueAt(int row, int col) {
      return list.elementAt(row).toString();
    }
  }
  
  /**
   * Builds only the component tree; any exception from initComponents is printed and swallowed, so
   * construction always returns.
   */
  public LogOnPanel() {
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public LogOnPanel(Performance performance) {
    // Runs initComponents first so the table and buttons exist before the listener, fonts and
    // model below are attached to them.
    this();
    
    this.performance = performance;

    mainFrame = performance.getMainFrame();
    crew = performance.getCrew();
    performers = performance.getPerformers();
    
    selectionModel = performerTable.getSelectionModel();

    // Single selection makes getSelectedRow name exactly one profile for log-in and
    // getSelectedUser.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    selectionModel.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        onSelectionChanged(e);
      }
    });

    // Replaces the plain 24-point font set in initComponents with the decorator's stage font at
    // the same size.
    crew.getDecorator().setupStageFont(titleLabel, 24);
    
    refreshList();
  }
  
  /**
   * Installs a fresh model instead of notifying the old one, which is how edits to the performer
   * list become visible.
   */
  private void refreshList() {
    performerTable.setModel(new ListModel());
  }
  
  //Component initialization
  private void initComponents() throws Exception  {
    // Raised bevel on the outside with 5 pixels of empty padding inside, framing the whole card.
    cardBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createBevelBorder(
        BevelBorder.RAISED,
        Color.white,Color.white,
        new Color(93, 93, 93), 
        new Color(134, 134, 134)), 
      BorderFactory.createEmptyBorder(5, 5, 5, 5));

    plainBorder = BorderFactory.createEmptyBorder();
    // Leaves 10 pixels below the instruction text before the list starts.
    northBorder = BorderFactory.createEmptyBorder(0, 0, 10, 0);
    
    this.setLayout(mainLayout);
    
    mainLayout.setAlignment(1);
    mainLayout.setVgap(20);
    contentPanel.setOpaque(false);
    this.setBackground(Color.gray);
    this.setOpaque(false);
    // Starts empty; setTitle supplies the heading and hides the label when that heading is empty.
    titleLabel.setText("");
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
    loginPanel.setLayout(loginLayout);
    loginPanel.setBorder(BorderFactory.createEtchedBorder());
    loginPanel.setOpaque(false);
    loginPanel.setPreferredSize(new Dimension(115, 53));
    editNamesButton.setFont(new Font("Dialog", Font.BOLD, 10));
    editNamesButton.setPreferredSize(new Dimension(100, 25));
    editNamesButton.setFocusPainted(false);
    editNamesButton.setText("Edit Names");
    editNamesButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onEditNames(e);
      }
    });
    logInButton.setBorderPainted(false);
    logInButton.setPreferredSize(new Dimension(110, 110));
    logInButton.setText("LOG IN");
    logInButton.setFont(new Font("Dialog", Font.BOLD, 14));
    logInButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onLogIn(e);
      }
    });

    cardPanel.setBackground(Color.lightGray);
    cardPanel.setBorder(cardBorder);
    cardPanel.setMinimumSize(new Dimension(450, 47));
    cardPanel.setPreferredSize(new Dimension(390, 210));
    cardPanel.setLayout(cardLayout);
    instructionLabel.setRaisedBevel(false);
    instructionLabel.setText("Select your log in name.");
    instructionLabel.setFont(new Font("Dialog", Font.PLAIN, 24));

    headerPanel.setBorder(northBorder);
    headerPanel.setOpaque(false);
    headerPanel.setLayout(headerLayout);
    footerPanel.setBorder(plainBorder);
    footerPanel.setOpaque(false);
    footerPanel.setLayout(footerLayout);
    buttonPanel.setOpaque(false);
    listScrollPane.getViewport().setBackground(Color.white);
    listScrollPane.setFont(new Font("Dialog", Font.PLAIN, 11));
    listScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    loginLayout.setAlignment(1);
    loginLayout.setHgap(0);
    loginLayout.setVgap(0);
    newNameButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    newNameButton.setPreferredSize(new Dimension(100, 25));
    newNameButton.setFocusPainted(false);
    newNameButton.setText("New Name");
    newNameButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNewName(e);
      }
    });
    performerTable.setShowHorizontalLines(false);
    performerTable.setShowVerticalLines(false);
    // Removing the header leaves a bare list of names in the single column.
    performerTable.setTableHeader(null);
    performerTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        onTableMouseClicked(e);
      }
    });
    // Card layout: log-in button on the east, New Name and Edit Names along the south, instruction
    // text on the north and the scrolling list in the center.
    cardPanel.add(loginPanel, BorderLayout.EAST);
    loginPanel.add(logInButton, null);
    cardPanel.add(footerPanel, BorderLayout.SOUTH);
    footerPanel.add(buttonPanel, BorderLayout.CENTER);
    buttonPanel.add(newNameButton, null);
    buttonPanel.add(editNamesButton, null);
    cardPanel.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(instructionLabel, BorderLayout.CENTER);
    cardPanel.add(listScrollPane, BorderLayout.CENTER);
    listScrollPane.getViewport().add(performerTable, null);
    contentPanel.add(cardPanel, null);
    this.add(titleLabel, null);
    this.add(contentPanel, null);
    
    contentPanel.setVisible(true);
  }

  /**
   * Checks isOkayPressed once edit() returns and reloads the table only on OK, so a cancelled edit
   * leaves the current model in place.
   */
  private void onEditNames(ActionEvent e) {
    PerformerListEditor editor = new PerformerListEditor(performance);
    
    editor.edit();
    
    if (editor.isOkayPressed()) {
      refreshList();
    }
  }
  
  private void onTableSelectionChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting())
    {
      return;
    }
    
    boolean selection = performerTable.getSelectedRow() != -1;
    
    logInButton.setEnabled(selection);
  }
  
  /**
   * Same flow as onEditNames, but opens the editor straight into adding a new profile.
   */
  private void onNewName(ActionEvent e) {
    PerformerListEditor editor = new PerformerListEditor(performance);
    
    editor.showNew();
    
    if (editor.isOkayPressed()) {
      refreshList();
    }
  }
  
  /**
   * Saves the selected row number rather than the profile itself, so if the list order changes,
   * the restored row points at whichever profile then sits there.
   */
  private void onLogIn(ActionEvent e) {
    crew.getClerk().setPreference("LastUserIndex", performerTable.getSelectedRow());
  }

  private void onTableMouseClicked(MouseEvent e) {
    // A double-click behaves like pressing log-in, but only while the button is enabled; doClick
    // fires every listener on the button, including those added through addAcceptButtonListener.
    if ((e.getClickCount() == 2) && logInButton.isEnabled()) {
      logInButton.doClick();
    }
  }

  private void onSelectionChanged(ListSelectionEvent e) {
    // Ignores the intermediate events fired while a selection is still being dragged, and acts
    // only on the settled value.
    if (e.getValueIsAdjusting())
    {
      return;
    }
    
    boolean selection = !(performerTable.getSelectedRow() == -1);
    
    logInButton.setEnabled(selection);
  }

  /**
   * Example: with no saved preference (the default of -1) and 3 rows, row 0 is chosen; a saved 1
   * with 3 rows chooses row 1; a saved 5 with 3 rows clears the selection.
   */
  private void restoreLastSelection() {
    int index = crew.getClerk().getPreference("LastUserIndex", -1);
    int len = performerTable.getModel().getRowCount();
    ListSelectionModel selection = performerTable.getSelectionModel();

    if ((index == -1) && (len > 0)) {
      selection.setAnchorSelectionIndex(0);
      selection.setLeadSelectionIndex(0);
    }
    else if (index < len) {
      selection.setAnchorSelectionIndex(index);
      selection.setLeadSelectionIndex(index);
    }
    else {
      // Reached when the saved index is beyond the current row count or when the list is empty.
      selection.clearSelection();
    }
  }

  /**
   * The heading must not be null, because its length is read before it is shown.
   */
  public void setTitle(String heading) {
    titleLabel.setVisible(heading.length() > 0);
    titleLabel.setText(heading);
  }
  
  /**
   * Lets the owner react to log-in; these listeners fire alongside onLogIn, so the last-user
   * preference is saved on the same click.
   */
  public void addAcceptButtonListener(ActionListener listener) {
    logInButton.addActionListener(listener);
  }
  
  public void removeAcceptButtonListener(ActionListener listener) {
    logInButton.removeActionListener(listener);
  }
  
  public void start() {
    // In PPT mode the prompt asks for a Cast Member name instead of the default wording.
    if (crew.getClerk().isOperatingAsPPT()) {
      instructionLabel.setText("Select your Cast Member name.");
    }

    // With no profiles yet, the first-login notice appears only outside PPT mode; then clicking
    // Edit Names runs onEditNames so a profile can be created before the list loads.
    if (performers.getTotalPerformers() == 0) {
      if (!crew.getClerk().isOperatingAsPPT()) {
        JOptionPane.showMessageDialog(mainFrame,
              "Since this is the first time you are logging in,\n" +
              "you must establish your profile before proceeding.\n\n" +
              "Click OK to continue.", "First Log In",
              JOptionPane.INFORMATION_MESSAGE);
      }
      
      editNamesButton.doClick();
    }
    
    // Reloads after any editing above so newly created profiles appear before the saved row is
    // restored.
    refreshList();
    
    instructionLabel.setForeground(performance.getCrew().getDecorator().stageFontColor);
    
    restoreLastSelection();
    
    // Enabled from the real selection after restoring it, so an empty or cleared list leaves
    // log-in disabled.
    logInButton.setEnabled(getSelectedUser() != null);
  }
  
  public PerformerProfile getSelectedUser() {
    int selectedIndex = performerTable.getSelectedRow();

    // Passes the table row straight to the performer list; this relies on the rows being in the
    // same order as the performer list that ListModel reads.
    return (selectedIndex == -1) ? null : performers.getPerformerAt(selectedIndex);
  }
}
