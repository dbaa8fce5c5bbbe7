/*
 * Last wizard page: it reports a finished install and offers to relaunch the program. start() sets
 * up the buttons, disabling Back and relabeling Next as "Finish", and shows the launch checkbox
 * only when the settings define a relaunch path. stop() is where the launch happens. It reads the
 * install that an earlier page placed under "SelectedInstall" in params and starts the program
 * found inside it.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import drasanor.toolkit.AppLauncher;

public class FinishPanel extends BasePanel {
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel jLabel1 = new JLabel();
  JCheckBox cbLaunch = new JCheckBox();

  public FinishPanel() {
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public FinishPanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack,
      JButton btnCancel) {
    super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    this.setLayout(verticalFlowLayout1);
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setHgap(10);
    jLabel1.setFont(new Font("Dialog", 1, 11));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("The update has been successfully installed.");
    cbLaunch.setFont(new Font("Dialog", 1, 11));
    cbLaunch.setFocusPainted(false);
    cbLaunch.setHorizontalAlignment(SwingConstants.CENTER);
    cbLaunch.setSelected(true);
    cbLaunch.setText("Launch the program after clicking [Finish].");
    cbLaunch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbLaunch_actionPerformed(e);
      }
    });
    this.add(jLabel1, null);
    this.add(cbLaunch, null);
  }

  /**
   * Does nothing unless the box is ticked and a relaunch path is configured. The program path is
   * the install path joined to getRelaunchApp() with no separator between them, so the install
   * path must already end with one. If AppLauncher.launch returns false, a message shows the full
   * path it tried.
   */
  private void launchApplication() {
    if (!cbLaunch.isSelected())
      return;
    if (!updaterSettings.isRelaunchPathSet())
      return;
    InstallInfo install = (InstallInfo) params.get("SelectedInstall");
    String appPath = install.getPath() + updaterSettings.getRelaunchApp();
    
    if (!AppLauncher.launch(appPath)) {
      JOptionPane.showMessageDialog(frame, "Unable to relaunch application at " + appPath + ".");
    }
  }

  public void start() {
    btnBack.setEnabled(false);
    btnNext.setEnabled(true);
    btnNext.setText("Finish");
    // The box is hidden when no relaunch path is set, and launchApplication checks the same
    // condition again, so a hidden box never triggers a launch.
    cbLaunch.setVisible(updaterSettings.isRelaunchPathSet());
  }

  public void stop() {
    launchApplication();
  }

  /**
   * Does nothing; the checkbox state is read only in launchApplication when the panel stops.
   */
  public void cbLaunch_actionPerformed(ActionEvent e) {

  }
}
