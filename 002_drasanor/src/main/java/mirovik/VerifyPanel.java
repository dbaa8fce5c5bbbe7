/*
 * Shows the installation chosen earlier and checks whether its application jar can be replaced
 * before the update is allowed. start() reads "SelectedInstall" from params, shows its description
 * and calls checkWritable. The result decides whether Next is enabled and whether the instruction
 * label or the red warning panel with its Check button is shown. Check simply reruns start(), so
 * the user can quit the application or fix permissions and try again without leaving the panel.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class VerifyPanel extends BasePanel {
    /**
     * Reloaded from params on every start(), including each rerun from the Check button.
     */
    private InstallInfo install;
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanel1 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    JLabel lblInstruction = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    Border border1 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    JLabel jLabel2 = new JLabel();
    /**
     * Holds the red warning text and the Check button; it is visible only when checkWritable
     * reports the jar locked.
     */
    JPanel runningPanel = new JPanel();
    JTextArea jTextArea2 = new JTextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JButton btnCheckAgain = new JButton();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();

    public VerifyPanel() {
        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public VerifyPanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack, JButton btnCancel) {
        super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);

        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void jbInit() throws Exception {
        this.setLayout(this.verticalFlowLayout1);
        this.jTextArea1.setFont(new Font("Dialog", 0, 12));
        this.jTextArea1.setOpaque(false);
        this.jTextArea1.setEditable(false);
        this.jTextArea1.setMargin(new Insets(5, 5, 5, 5));
        this.jTextArea1.setText("");
        this.jTextArea1.setLineWrap(true);
        this.jTextArea1.setWrapStyleWord(true);
        this.lblInstruction.setFont(new Font("Dialog", 1, 11));
        this.lblInstruction.setText("To update this installation, click [Next].");
        this.jPanel1.setLayout(this.borderLayout1);
        this.jPanel1.setBorder(BorderFactory.createLoweredBevelBorder());
        this.setBorder(this.border1);
        this.jLabel2.setFont(new Font("Dialog", 0, 11));
        this.jLabel2.setText("You have selected the following installation to be updated.");
        this.verticalFlowLayout1.setAlignment(0);
        this.verticalFlowLayout1.setVgap(15);
        this.jTextArea2.setFont(new Font("Dialog", 1, 11));
        this.jTextArea2.setForeground(Color.red);
        this.jTextArea2.setOpaque(false);
        this.jTextArea2.setEditable(false);
        this.jTextArea2.setMargin(new Insets(0, 0, 0, 0));
        this.jTextArea2.setText("The installation you have selected appears to be running or the location is locked from writing and can not be updated.\n\nBefore continuing, shut down (Quit) the installation, make sure you have write access privileges, and click Check.");
        this.jTextArea2.setLineWrap(true);
        this.jTextArea2.setWrapStyleWord(true);
        this.runningPanel.setLayout(this.borderLayout2);
        this.btnCheckAgain.setFont(new Font("Dialog", 0, 11));
        this.btnCheckAgain.setForeground(Color.red);
        this.btnCheckAgain.setText("Check");
        this.btnCheckAgain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                VerifyPanel.this.onCheckAgain(event);
            }
        });
        this.jPanel3.setLayout(this.borderLayout3);
        this.add(this.jLabel2);
        this.add(this.jPanel1);
        this.add(this.lblInstruction);
        this.add(this.runningPanel);
        this.jPanel1.add(this.jTextArea1, "Center");
        this.runningPanel.add(this.jTextArea2, "Center");
        this.runningPanel.add(this.jPanel3, "East");
        this.jPanel2.add(this.btnCheckAgain);
        this.jPanel3.add(this.jPanel2, "South");
    }

    // Returns true when the application jar cannot be renamed, i.e. it is in use or not writable.
    private boolean checkWritable() {
        // Both paths are the install path followed by APPLICATION_JAR_PATH: "/apps/X/" with
        // "lib/app.jar" gives "/apps/X/lib/app.jar" and "/apps/X/lib/app.jar.tmp". Install paths
        // from SearchPanel already end with '/', so no separator is added here.
        String py3dPath = this.install.getPath() + this.updaterSettings.APPLICATION_JAR_PATH;
        String tempPath = this.install.getPath() + this.updaterSettings.APPLICATION_JAR_PATH + ".tmp";
        File file = new File(py3dPath);
        File tempFile = new File(tempPath);
        // Restores the jar from a ".tmp" left by an earlier check if the jar itself is missing.
        if (!file.exists()) {
            tempFile.renameTo(file);
        }
        // Removes any leftover ".tmp" from an earlier check, because renameTo can fail when the
        // target already exists. It is kept while the jar is missing.
        if (file.exists()) {
            tempFile.delete();
        }
        // A failed rename counts as the jar being locked or read-only, and in that case the jar
        // keeps its name.
        if (!file.renameTo(tempFile)) {
            return true;
        } else {
            tempFile = new File(tempPath);
            file = new File(py3dPath);
            // Puts the jar back under its original name. If that fails, the jar is treated as locked.
            return !tempFile.renameTo(file);
        }
    }

    /**
     * Reruns the whole of start(), so the selection, the description and the lock state are all
     * refreshed.
     */
    private void onCheckAgain(ActionEvent event) {
        this.start();
    }

    public void start() {
        this.install = (InstallInfo)this.params.get("SelectedInstall");
        this.jTextArea1.setText(this.install.getDescriptionText());
        this.btnBack.setEnabled(true);
        // Next is disabled before the check and then set from its result; Back stays enabled in
        // both outcomes.
        this.btnNext.setEnabled(false);
        boolean locked = this.checkWritable();
        this.btnNext.setEnabled(!locked);
        this.lblInstruction.setVisible(!locked);
        this.runningPanel.setVisible(locked);
    }

    public void stop() {
    }
}
