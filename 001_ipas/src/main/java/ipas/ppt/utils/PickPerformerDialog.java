/*
 * Shows a dialog that lists candidate cast members and lets the user choose one to perform as, or
 * decline with "No Match". The cast constructor fills the list and the explanatory text, then
 * `pick()` shows the dialog and, once it is hidden, returns the selected cast member only if the
 * Perform button closed it. List selection events keep the Perform button's enabled state and
 * caption in step with the current selection. The `picked` flag is the only state shared between
 * the button handlers and `pick()`.
 */
package ipas.ppt.utils;

import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import drasanor.py3dtools.drill.CastMember;
import drasanor.toolkit.Utils;

public class PickPerformerDialog extends JDialog {
    private Frame owner;
    /**
     * Set only by the two button handlers and read by `pick()` after the dialog is hidden; closing
     * the window with the frame's close box leaves it unchanged, so on a first use it stays false.
     */
    private boolean picked = false;
    
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel top = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel bottom = new JPanel();
    JButton btnPerform = new JButton();
    JPanel center = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    BorderLayout borderLayout3 = new BorderLayout();
    JList list = new JList();
    JButton btnCancel = new JButton();
    BorderLayout borderLayout4 = new BorderLayout();
    Border border1 = BorderFactory.createEmptyBorder(5,5,5,5);
    Border border2 = BorderFactory.createEmptyBorder(5,5,5,5);

  /**
   * `pack()` runs after `initComponents()` so the preferred size covers the added children; any
   * exception from setup is printed and the dialog is still constructed.
   */
  public PickPerformerDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try  {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponents();
        pack();
    }
    catch(Exception ex) {
        ex.printStackTrace();
    }
  }
  
    public PickPerformerDialog() {
        this(new Frame(), "PickPerformer", false);
    }
    
    /**
     * Passes `true` for modality, so `setVisible(true)` in `pick()` blocks until a button hides
     * the dialog or it is disposed; the `owner` argument is used only to centre the dialog.
     */
    public PickPerformerDialog(Frame owner, PerformerProfile performer, CastMember[] cast) {
        this(new Frame(), "Pick a Cast Member to perform as.", true);
        this.owner = owner;
        list.setListData(cast);
        jTextArea1.setText(
            "There is no exact match in this drill's cast list for a performer"
                + " with the Log On name of \"" + performer.getName() + ".\""
                + "  Select from the list of possible cast members to perform as."
        );
        // Called after the list is filled and before any selection exists, so the Perform button
        // starts disabled with the caption "Perform as ".
        refreshPerformButton();
        setSize(new Dimension(400, 300));
        Utils.centerDialog(owner, this);
    }

  private void initComponents() throws Exception {
    panel1.setLayout(borderLayout1);
    // Style value 1 is `Font.BOLD`; the list font below uses 0, which is `Font.PLAIN`.
    jTextArea1.setFont(new Font("Dialog", 1, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setMargin(new Insets(5, 5, 5, 5));
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    top.setLayout(borderLayout2);
    btnPerform.setText("Perform as");
    btnPerform.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onPerformClicked(e);
        }
    });
    center.setLayout(borderLayout3);
    list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
        }
    });
    btnCancel.setText("No Match");
    btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onNoMatchClicked(e);
        }
    });
    bottom.setLayout(borderLayout4);
    bottom.setBorder(border1);
    center.setBorder(border2);
    list.setFont(new Font("Dialog", 0, 12));
    getContentPane().add(panel1);
    top.add(jTextArea1, BorderLayout.CENTER);
    panel1.add(bottom, BorderLayout.SOUTH);
    panel1.add(top, BorderLayout.NORTH);
    panel1.add(center, BorderLayout.CENTER);
    center.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(list);
    bottom.add(btnCancel, BorderLayout.WEST);
    bottom.add(btnPerform, BorderLayout.EAST);
  }

    private CastMember getSelectedCastMember() {
        // Returns null when nothing is selected (index -1); otherwise it casts the selected value,
        // which relies on the list holding only `CastMember` objects.
        return (list.getSelectedIndex() == -1) ? null : (CastMember)list.getSelectedValue();
    }
    
    private String getSelectedName() {
        CastMember item = getSelectedCastMember();
        // An empty string for no selection keeps the button caption well formed.
        return (item == null) ? "" : item.getName();
    }
    
    private void refreshPerformButton() {
        // Selecting a cast member named "Lead" enables the button and sets its caption to "Perform
        // as Lead"; clearing the selection disables it again.
        btnPerform.setEnabled(list.getSelectedIndex() != -1 );
        btnPerform.setText("Perform as " + getSelectedName());
    }
    
    private void onSelectionChanged(ListSelectionEvent e) {
        refreshPerformButton();
    }

    private void onPerformClicked(ActionEvent e) {
        // Hiding the dialog releases the blocked `setVisible(true)` call inside `pick()`, which
        // then reads this flag.
        picked = true;
        setVisible(false);
    }
    
    private void onNoMatchClicked(ActionEvent e) {
        picked = false;
        setVisible(false);
    }
    
    public CastMember pick() {
        setVisible(true);
        // Returns null when the user chose No Match; the selection is read after the dialog is
        // hidden, so it is the one current when Perform was clicked.
        return picked ? getSelectedCastMember() : null;
    }
}
