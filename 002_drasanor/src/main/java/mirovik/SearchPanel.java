/*
 * Finds installations on disk by searching for the version tag file named in the settings, then
 * lists each accepted, distinct install folder and moves the wizard on. start() takes the shared
 * InstallInfoList from params under "InstallList" and clears it. It runs searcher1 from
 * SEARCH_FIRST_PATH when that path is non-empty, and otherwise runs searcher2 directly; completion
 * of searcher1 always starts searcher2. Both listeners pass found files to add_install and show
 * the name of the file being examined in lblSearching. When searcher2 completes without being
 * aborted, Next is enabled and clicked, and stop() halts both searchers and detaches the listeners
 * that start() attached.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import drasanor.toolkit.FindFile;
import drasanor.toolkit.FindFileEvent;
import drasanor.toolkit.FindFileListener;

public class SearchPanel extends BasePanel {
    /**
     * Null until start() fetches it from params. contains and add_install dereference it, so they
     * depend on start() having run, which is also where the listeners that call them are attached.
     */
    private InstallInfoList installList;
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JLabel lblStatus = new JLabel();
    JLabel lblSearching = new JLabel();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList jList1;
    BorderLayout borderLayout1 = new BorderLayout();
    Border border1;
    FindFile searcher1 = new FindFile();
    FindFile searcher2 = new FindFile();
    /**
     * Listener for the first, targeted search: when it completes, it starts the second search
     * whatever the event's status, so this listener never finishes the panel itself.
     */
    FindFileListener searcher1Listener = new FindFileListener() {
        public void findFileCompleted(FindFileEvent event) {
            start_search2();
        }

        public void found(FindFileEvent event) {
            add_install(event);
        }

        public void searching(FindFileEvent event) {
            lblSearching.setText(event.getFile().getName());
        }
    };
    /**
     * Listener for the second search; its completion is the only route to searcher2_finishUp.
     */
    FindFileListener searcher2Listener = new FindFileListener() {
        public void findFileCompleted(FindFileEvent event) {
            searcher2_finishUp(event);
        }

        public void found(FindFileEvent event) {
            add_install(event);
        }

        public void searching(FindFileEvent event) {
            lblSearching.setText(event.getFile().getName());
        }
    };

    public SearchPanel() {
        this.jList1 = new JList();
        this.border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);

        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public SearchPanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack, JButton btnCancel, InstallInfoList list) {
        super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);
        this.jList1 = new JList();
        this.border1 = BorderFactory.createEmptyBorder(10, 10, 10, 10);

        try {
            this.jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void jbInit() throws Exception {
        this.setLayout(this.verticalFlowLayout1);
        this.lblStatus.setFont(new Font("Dialog", 1, 11));
        this.lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblStatus.setText("Installations Found");
        this.lblSearching.setFont(new Font("Dialog", 0, 11));
        this.lblSearching.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblSearching.setText("(search files)");
        this.jPanel1.setLayout(this.borderLayout1);
        this.verticalFlowLayout1.setAlignment(1);
        this.setBorder(this.border1);
        this.jPanel1.setBorder(BorderFactory.createEtchedBorder());
        this.jPanel1.setPreferredSize(new Dimension(370, 90));
        this.jScrollPane1.setBorder(null);
        this.jList1.setFont(new Font("Dialog", 0, 11));
        this.add(this.lblStatus);
        this.add(this.jPanel1);
        this.jPanel1.add(this.jScrollPane1, "Center");
        this.add(this.lblSearching);
        this.jScrollPane1.getViewport().add(this.jList1);
        this.jList1.setEnabled(true);
    }

    /**
     * First pass: starts in SEARCH_FIRST_PATH, is set to stop after the first find, omits system
     * files and skips the current working directory (the user.dir property, or "." if that is
     * unset).
     */
    private void start_search1() {
        this.searcher1.setStopAfterFirstFind(true);
        this.searcher1.setOmitSystemFiles(true);
        this.searcher1.setStartingDirectory(this.updaterSettings.SEARCH_FIRST_PATH);
        this.searcher1.setOmitDirectory(System.getProperty("user.dir", "."));
        this.searcher1.startSearch(this.updaterSettings.VERSION_TAG_FILE);
    }

    /**
     * Second pass: is set to keep going after each find and is given no starting directory here. A
     * folder already found in the first pass is dropped again by the duplicate check in
     * add_install.
     */
    private void start_search2() {
        this.searcher2.setStopAfterFirstFind(false);
        this.searcher2.setOmitSystemFiles(true);
        this.searcher2.setOmitDirectory(System.getProperty("user.dir", "."));
        this.searcher2.startSearch(this.updaterSettings.VERSION_TAG_FILE);
    }

    /**
     * If the list is still empty, the status reads "No Installations Found." whichever way the
     * search ended. Unless the status is SEARCH_ABORTED, Next is enabled and clicked
     * programmatically, so the wizard advances without user action even when nothing was found.
     */
    private void searcher2_finishUp(FindFileEvent event) {
        if (this.installList.size() == 0) {
            this.lblStatus.setText("No Installations Found.");
        }

        if (event.getStatus() == FindFileEvent.SEARCH_ABORTED) {
            this.lblSearching.setText("Search Stopped By User");
        } else {
            this.lblSearching.setText("Search Finished");
            this.btnNext.setEnabled(true);
            this.btnNext.doClick();
        }

    }

    /**
     * Linear scan using samePathAs, so two InstallInfo objects for the same folder count as one
     * entry.
     */
    private boolean contains(InstallInfo info) {
        for(int i = 0; i < this.installList.size(); ++i) {
            if (this.installList.installInfoAt(i).samePathAs(info)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns a found tag file into its install folder: a hit at /apps/X/tag.ext gives the path
     * "/apps/X/", which always ends with '/'. The folder is added only if
     * InstallInfo.verifyInstall accepts it and it is not already listed.
     */
    private void add_install(FindFileEvent event) {
        String path = event.getFile().getParentFile().getPath() + '/';
        if (InstallInfo.verifyInstall(path, "", this.updaterSettings)) {
            InstallInfo installInfo = new InstallInfo(path, this.updaterSettings);
            if (!this.contains(installInfo)) {
                this.installList.addElement(installInfo);
                // Each addition enables Next at once and rewrites the count label, e.g. size 1
                // gives "One Installation Found" and size 3 gives "3 Installations Found". The
                // JList is then reloaded from the whole list.
                this.btnNext.setEnabled(true);
                if (this.installList.size() == 1) {
                    this.lblStatus.setText("One Installation Found");
                } else {
                    this.lblStatus.setText("" + this.installList.size() + " Installations Found");
                }

                this.jList1.setListData(this.installList);
            }
        }
    }

    /**
     * Next stays disabled until an install is found or searcher2 finishes, and Back stays enabled
     * throughout.
     */
    public void start() {
        this.searcher1.addFindFileListener(this.searcher1Listener);
        this.searcher2.addFindFileListener(this.searcher2Listener);
        this.installList = (InstallInfoList)this.params.get("InstallList");
        this.btnNext.setEnabled(false);
        this.btnBack.setEnabled(true);
        // Empties the shared list object in place, so a repeat visit to this panel starts with no
        // results and every other holder of the same list sees it cleared.
        this.installList.removeAllElements();
        this.lblStatus.setText("Searching...");
        if (this.updaterSettings.SEARCH_FIRST_PATH.length() > 0) {
            this.start_search1();
        } else {
            this.start_search2();
        }

    }

    /**
     * Searches are stopped before their listeners are detached. Because start() adds the listeners
     * each time it runs, removing them here keeps the next start() from registering them twice.
     */
    public void stop() {
        this.searcher1.stop();
        this.searcher2.stop();
        this.searcher1.removeFindFileListener(this.searcher1Listener);
        this.searcher2.removeFindFileListener(this.searcher2Listener);
    }
}
