/*
 * Copies the update's files into the selected installation and then moves the wizard on. start()
 * reads the InstallInfo stored in params under "SelectedInstall" and starts copier1, which copies
 * from the working directory (or its SOURCE_DIRECTORY subfolder) to the install path. When copier1
 * completes, jreCopier copies the bundled jre folder if INSTALL_JRE is set. Whichever copy runs
 * last calls copyFinished, which re-enables Cancel and Next and clicks Next. Both copiers report
 * through copyProgress, which drives the progress bar and the file-name label.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import drasanor.toolkit.CopyFiles;
import drasanor.toolkit.CopyFilesEvent;
import drasanor.toolkit.CopyFilesListener;
import drasanor.toolkit.Utils;

public class UpdatePanel extends BasePanel {
    private CopyFiles copier1;
    private CopyFiles jreCopier;
    JProgressBar progressBar;
    VerticalFlowLayout verticalFlowLayout1;
    JLabel lblStatus;
    JLabel lblFileName;
    /**
     * Chains the two copy phases: on completion it either starts the JRE copy or finishes,
     * depending on the INSTALL_JRE value at that moment.
     */
    private CopyFilesListener copyListener1;
    private CopyFilesListener jreCopyListener;

    public UpdatePanel() {
        this.copier1 = new CopyFiles();
        this.jreCopier = new CopyFiles();
        this.progressBar = new JProgressBar();
        this.verticalFlowLayout1 = new VerticalFlowLayout();
        this.lblStatus = new JLabel();
        this.lblFileName = new JLabel();
        this.copyListener1 = new CopyFilesListener() {
            public void copyFilesCompleted(CopyFilesEvent event) {
                if (UpdatePanel.this.updaterSettings.INSTALL_JRE) {
                    UpdatePanel.this.startJRECopy();
                } else {
                    UpdatePanel.this.copyFinished(event);
                }

            }

            public void copying(CopyFilesEvent event) {
                UpdatePanel.this.copyProgress(event);
            }
        };
        this.jreCopyListener = new CopyFilesListener() {
            public void copyFilesCompleted(CopyFilesEvent event) {
                UpdatePanel.this.copyFinished(event);
            }

            public void copying(CopyFilesEvent event) {
                UpdatePanel.this.copyProgress(event);
            }
        };

        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public UpdatePanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack, JButton btnCancel) {
        super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);
        this.copier1 = new CopyFiles();
        this.jreCopier = new CopyFiles();
        this.progressBar = new JProgressBar();
        this.verticalFlowLayout1 = new VerticalFlowLayout();
        this.lblStatus = new JLabel();
        this.lblFileName = new JLabel();
        this.copyListener1 = new CopyFilesListener() {
            public void copyFilesCompleted(CopyFilesEvent event) {
                if (UpdatePanel.this.updaterSettings.INSTALL_JRE) {
                    UpdatePanel.this.startJRECopy();
                } else {
                    UpdatePanel.this.copyFinished(event);
                }

            }

            public void copying(CopyFilesEvent event) {
                UpdatePanel.this.copyProgress(event);
            }
        };
        this.jreCopyListener = new CopyFilesListener() {
            public void copyFilesCompleted(CopyFilesEvent event) {
                UpdatePanel.this.copyFinished(event);
            }

            public void copying(CopyFilesEvent event) {
                UpdatePanel.this.copyProgress(event);
            }
        };

        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void jbInit() throws Exception {
        this.setLayout(this.verticalFlowLayout1);
        this.verticalFlowLayout1.setAlignment(1);
        this.verticalFlowLayout1.setHgap(10);
        this.lblStatus.setFont(new Font("Dialog", 1, 12));
        this.lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblStatus.setText("status");
        this.lblFileName.setFont(new Font("Dialog", 0, 11));
        this.lblFileName.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblFileName.setText("file");
        this.add(this.lblStatus);
        this.add(this.progressBar, null);
        this.add(this.lblFileName);
    }

    /**
     * Last step of either copy chain. Cancel, which start() disabled, is re-enabled here along
     * with Next, and Next, already relabelled "Finish", is clicked programmatically.
     */
    private void copyFinished(CopyFilesEvent event) {
        this.lblStatus.setText("Finished");
        this.lblFileName.setText("");
        this.btnCancel.setEnabled(true);
        this.btnNext.setEnabled(true);
        this.btnNext.doClick();
    }

    /**
     * The bar value is the copier's running count of copied files, measured against the maximum
     * that was set from getTotalFiles before that copier started; e.g. 40 of 200 fills a fifth of
     * the bar.
     */
    private void copyProgress(CopyFilesEvent event) {
        this.progressBar.setValue(event.getFilesCopied());
        this.lblFileName.setText(event.getFile().getName());
    }

    /**
     * Second phase: resets the bar and copies the working directory's jre folder, with its
     * subfolders, into the install's jre folder. Install paths built by SearchPanel end in '/', so
     * "/apps/X/" becomes "/apps/X/jre/". The maximum is set before start() so that progress is
     * scaled to this copy.
     */
    public void startJRECopy() {
        this.progressBar.setValue(0);
        this.lblStatus.setText("Updating JRE...");
        InstallInfo install = (InstallInfo)this.params.get("SelectedInstall");
        this.jreCopier.setSourcePath(Utils.workingDirPath() + File.separator + "jre");
        this.jreCopier.setDestinationPath(install.getPath() + "jre" + File.separator);
        this.jreCopier.setIncludeSubDirs(true);
        this.progressBar.setMaximum(this.jreCopier.getTotalFiles());
        this.jreCopier.start();
    }

    /**
     * Disables all three wizard buttons and relabels Next as "Finish"; only copyFinished
     * re-enables Next, and copyFinished or stop re-enables Cancel.
     */
    public void start() {
        this.copier1.addListener(this.copyListener1);
        this.jreCopier.addListener(this.jreCopyListener);
        this.btnNext.setEnabled(false);
        this.btnBack.setEnabled(false);
        this.btnNext.setText("Finish");
        this.btnCancel.setEnabled(false);
        InstallInfo install = (InstallInfo)this.params.get("SelectedInstall");
        this.progressBar.setValue(0);
        this.lblStatus.setText("Updating files...");
        // Files matching UPDATER_FILES_WILDCARD are omitted from the main copy.
        this.copier1.setOmitFile(this.updaterSettings.UPDATER_FILES_WILDCARD);
        this.copier1.setDestinationPath(install.getPath());
        this.copier1.setIncludeSubDirs(true);
        // With INSTALL_JRE off, the main copy skips the jre folder, and copyListener1 does not
        // start jreCopier either.
        if (!this.updaterSettings.INSTALL_JRE) {
            this.copier1.setOmitDirectory("jre");
        }

        // SOURCE_DIRECTORY is null when SourceDir is absent from the settings. In that case the
        // whole working directory is the source; otherwise SourceDir=files gives the working
        // directory, a separator, then "files".
        if (this.updaterSettings.SOURCE_DIRECTORY == null) {
            this.copier1.setSourcePath(Utils.workingDirPath());
        } else {
            this.copier1.setSourcePath(Utils.workingDirPath() + File.separator + this.updaterSettings.SOURCE_DIRECTORY);
        }

        // The maximum is read only after the source path and the copy options have been set, just
        // before the copy starts.
        this.progressBar.setMaximum(this.copier1.getTotalFiles());
        this.copier1.start();
    }

    /**
     * Re-enables Cancel and detaches both listeners, so the next start() does not register them a
     * second time.
     */
    public void stop() {
        this.btnCancel.setEnabled(true);
        this.copier1.removeListener(this.copyListener1);
        this.jreCopier.removeListener(this.jreCopyListener);
    }
}
