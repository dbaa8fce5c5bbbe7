/*
 * A modal dialog wraps a PreferencesPanel with Save and Cancel buttons. The constructor that takes
 * a Crew first runs the basic layout, then builds the panel, puts it in the center of the content
 * panel, packs again to fit it and centers on the frame. Save tells the panel to persist its
 * values and then hides the dialog, while Cancel only hides it. Only that constructor creates the
 * panel that Save relies on.
 */
package ipas.settings;

import ipas.commands.components.PreferencesPanel;
import ipas.crew.Crew;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.Utils;

public class PreferenceEditor extends JDialog {

   private JPanel contentPanel = new JPanel();
   private BorderLayout contentLayout = new BorderLayout();
   /**
    * Created only by the Crew constructor and used by Save.
    */
   private PreferencesPanel preferencesPanel;
   private JPanel buttonPanel = new JPanel();
   private JbcMetallicPushButton saveButton = new JbcMetallicPushButton();
   private JbcMetallicPushButton cancelButton = new JbcMetallicPushButton();

   /**
    * Construct the dialog
    */
   public PreferenceEditor(Frame frame, String title, boolean modal) {
      super(frame, title, modal);      
      // Layout exceptions are printed, not rethrown.
      try {
         initComponents();
         pack();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Construct a modeless dialog with no title.
    */
   public PreferenceEditor() {
      this(null, "", false);
   }
   
   public PreferenceEditor( Frame frame, Crew crew ){
      this( frame, "iPAS Preferences", true );
      
      preferencesPanel = new PreferencesPanel( frame, crew );
      contentPanel.add( preferencesPanel, BorderLayout.CENTER );
      // Packed a second time because the panel is added after the first pack done in the base
      // constructor.
      pack();
      
      Utils.centerDialog( frame, this );
   }

   /**
    * Component initialization
    */
   private void initComponents() throws Exception {
      contentPanel.setLayout(contentLayout);
      saveButton.setPreferredSize(new Dimension(100, 30));
      saveButton.setText("Save");
      saveButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnSave_actionPerformed(e);
         }
      });
      cancelButton.setPreferredSize(new Dimension(100, 30));
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnCancel_actionPerformed(e);
         }
      });
      getContentPane().add(contentPanel);
      // The buttons take the south edge, leaving the center for the preferences panel added later.
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(saveButton, null);
      buttonPanel.add(cancelButton, null);
   }

   void btnCancel_actionPerformed(ActionEvent e) {
      setVisible( false );
   }

   void btnSave_actionPerformed(ActionEvent e) {
      // The panel writes its values before the dialog hides; Cancel hides without this call.
      preferencesPanel.save();
      setVisible( false );
   }   
}
