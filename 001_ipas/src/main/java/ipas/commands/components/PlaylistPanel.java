/*
 * Shows one performer's saved recordings as a list and lets the user play, keep or delete each
 * one. The list is built from the wave files found in the assessments folder; when a soloist is
 * chosen, only files whose names end in that soloist's sanitized ID (or name) plus ".wav" are
 * listed. Selecting an entry loads its evaluation text and snapshot image, sets which buttons are
 * enabled, and stores the selection with the crew's secretary. Play, Stop and the volume slider
 * drive the shared wave player, and the player's state events switch the buttons back. Keeping a
 * recording renames its three files with a "$" prefix; deleting removes all three files.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.Performance;
import ipas.articles.Evaluation;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.performers.PerformerProfile;
import ipas.performers.Performers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.iPasToolkit.WaveFilePlayer;
import drasanor.iPasToolkit.WavePlayerEvent;
import drasanor.iPasToolkit.WavePlayerListener;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

/**
 * Swing panel that must be built through the constructor, then shown with start() and left with
 * stop(); an outside command can add up to three extra buttons through setupButtons.
 */
public class PlaylistPanel extends JPanel
{
    /**
     * Shared services object, used here for the wave player, the secretary store, sound effects
     * and error reporting.
     */
    private Crew crew;
    /**
     * Base file names without the ".wav" suffix, in the same order as the list entries, so a list
     * index also indexes this array; a leading "$" marks a kept recording.
     */
    private String recordingNames[];
    private Frame mainFrame;
    private Performers performers;
    /**
     * Stays true until start() has made its first selection, so that selection plays no click
     * sound.
     */
    private boolean started = true;

    private BorderLayout mainLayout = new BorderLayout();
    private JPanel listPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel titlePanel = new JPanel();
    private JbcBevelText titleText = new JbcBevelText();
    private BorderLayout listPanelLayout = new BorderLayout();
    private BorderLayout bottomLayout = new BorderLayout();
    private JScrollPane listScrollPane = new JScrollPane();
    private JList recordingList = new JList();
    private JPanel leftPanel = new JPanel();
    private JPanel rightPanel = new JPanel();
    private Border textBorder;
    private Border panelBorder;
    private JPanel detailsPanel = new JPanel();
    private JTextArea reportArea = new JTextArea();
    private BorderLayout detailsLayout = new BorderLayout();
    private Border detailsBorder;
    private JPanel scorePanel = new JPanel();
    private JPanel picturePanel = new JPanel();
    private JScrollPane pictureScrollPane = new JScrollPane();
    private JLabel pictureLabel = new JLabel();
    private BorderLayout pictureLayout = new BorderLayout();
    private Border pictureBorder;
    private JPanel volumePanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private JPanel playButtonPanel = new JPanel();
    private BorderLayout volumeLayout = new BorderLayout();
    private JSlider volumeSlider = new JSlider();
    private VerticalFlowLayout playButtonsLayout = new VerticalFlowLayout();
    private JPanel actionPanel = new JPanel();
    private BorderLayout rightLayout = new BorderLayout();
    private VerticalFlowLayout actionLayout = new VerticalFlowLayout();
    private JbcMetallicPushButton customButton2 = new JbcMetallicPushButton();
    private JbcMetallicPushButton customButton1 = new JbcMetallicPushButton();
    private JbcMetallicPushButton deleteButton = new JbcMetallicPushButton();
    private JbcMetallicPushButton keepButton = new JbcMetallicPushButton();
    private JPanel spacerPanel = new JPanel();
    private JbcMetallicPushButton playButton = new JbcMetallicPushButton();
    private JbcMetallicPushButton stopButton = new JbcMetallicPushButton();
    private Border volumeBorder;
    private JTextArea warningArea = new JTextArea();
    private BorderLayout scoreLayout = new BorderLayout();
    private Border spareBorder;
    private Border scoreBorder;
    private JbcMetallicPushButton customButton3 = new JbcMetallicPushButton();

    /**
     * Calls initComponents first so every widget exists before the title is set and recordings are
     * loaded; loadRecordings needs the performers and addPlayerListener needs the crew, so both
     * are read from the performance first. Any exception is printed and swallowed, which can leave
     * the panel partly set up.
     */
    public PlaylistPanel(String title, Performance performance)
    {
        try
        {
            // Set up the components of this panel.
            initComponents();
            mainFrame = performance.getMainFrame();
            crew = performance.getCrew();
            performers = performance.getPerformers();

            // An empty title keeps the "Pick a Recording" text set in initComponents.
            if (title.length() > 0) titleText.setText(title);

            // Customize the layout for this particular command.
            customButton1.setVisible(false);
            customButton2.setVisible(false);
            customButton3.setVisible(false);
            warningArea.setVisible(false);
            // Stop starts disabled and is enabled only when the player reports PLAYING.
            stopButton.setEnabled(false);

            // Set all the necessary information for the player.
            loadRecordings();

            addPlayerListener();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void initComponents() throws Exception
    {
        // Builds the borders, sets each widget's look, wires the listeners to the handler methods
        // below, and nests the panels: list in the centre, action buttons on the right, and
        // details, picture, play controls and volume along the bottom. All buttons start disabled
        // until a selection is made.
        textBorder =
            BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(
                    new java.awt.Color(3, 3, 3), Color.black),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        detailsBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                Color.white, Color.white, new Color(99, 99, 99),
                new Color(142, 142, 142)),
                BorderFactory.createEmptyBorder(0, 5, 5, 5));
        pictureBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
        volumeBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        scoreBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

        this.setLayout(mainLayout);
        titleText.setText("Pick a Recording");
        titleText.setFont(new Font("Dialog", Font.PLAIN, 24));
        listPanel.setLayout(listPanelLayout);
        bottomPanel.setLayout(bottomLayout);
        bottomPanel.setBorder(panelBorder);
        bottomPanel.setOpaque(false);
        bottomPanel.setPreferredSize(new Dimension(179, 245));
        
        // Selection changes go through list_valueChanged, which skips events still adjusting.
        recordingList.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e)
            {
                list_valueChanged(e);
            }
        });

        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new Dimension(50, 10));
        rightPanel.setOpaque(false);
        rightPanel.setPreferredSize(new Dimension(125, 10));
        rightPanel.setLayout(rightLayout);
        
        listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScrollPane.setAutoscrolls(true);
        listScrollPane.setBorder(BorderFactory.createRaisedBevelBorder());
        listScrollPane.setPreferredSize(new Dimension(25, 25));

        this.setBackground(ipas.Constants.DEFAULT_PAGE_BACKGROUND);
        titlePanel.setOpaque(false);
        listPanel.setOpaque(false);

        recordingList.setBackground(Color.lightGray);
        recordingList.setFont(new Font("Dialog", Font.BOLD, 12));
        recordingList.setBorder(BorderFactory.createLoweredBevelBorder());
        // Single selection keeps getSelectedIndex the only index the handlers need to read.
        recordingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double click or the Enter key both act as a press of the Play button.
        recordingList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                list_mouseClicked(e);
            }
        });
        recordingList.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                list_keyPressed(e);
            }
        });

        reportArea.setBackground(Color.darkGray);
        reportArea.setForeground(Color.green);
        reportArea.setBorder(textBorder);
        reportArea.setPreferredSize(new Dimension(21, 21));
        reportArea.setEditable(false);
        reportArea.setLineWrap(true);
        reportArea.setWrapStyleWord(true);

        detailsPanel.setLayout(detailsLayout);
        detailsPanel.setBorder(detailsBorder);

        scorePanel.setLayout(scoreLayout);
        scorePanel.setBorder(scoreBorder);
        scorePanel.setPreferredSize(new Dimension(75, 35));
        
        picturePanel.setBorder(pictureBorder);
        picturePanel.setPreferredSize(new Dimension(10, 125));
        picturePanel.setLayout(pictureLayout);
        
        volumePanel.setBorder(volumeBorder);
        volumePanel.setPreferredSize(new Dimension(125, 35));
        volumePanel.setLayout(volumeLayout);
        
        volumeSlider.addChangeListener(new ChangeListener() 
            {
                public void stateChanged(ChangeEvent e)
                {
                    sliderVolume_stateChanged(e);
                }
            });
        
        playButtonPanel.setLayout(playButtonsLayout);
        // Alignment value 1 is passed through to the vertical flow layout as given; the same value
        // is used for the action panel.
        playButtonsLayout.setAlignment(1);
        
        playButtonPanel.setPreferredSize(new Dimension(80, 10));
        
        actionPanel.setOpaque(false);
        actionPanel.setPreferredSize(new Dimension(100, 10));
        actionPanel.setLayout(actionLayout);
        actionLayout.setAlignment(1);
        actionLayout.setVgap(0);
        
        deleteButton.setEnabled(false);
        deleteButton.setPreferredSize(new Dimension(10, 24));
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnDelete_actionPerformed(e);
            }
        });

        keepButton.setEnabled(false);
        keepButton.setPreferredSize(new Dimension(10, 24));
        keepButton.setText("Keep");
        keepButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnKeep_actionPerformed(e);
            }
        });
        
        spacerPanel.setOpaque(false);
        spacerPanel.setPreferredSize(new Dimension(90, 5));
        
        playButton.setEnabled(false);
        playButton.setText("Play");
        playButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnPlay_actionPerformed(e);
            }
        });
        
        stopButton.setText("Stop");
        stopButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnStop_actionPerformed(e);
            }
        });
        
        volumeSlider.setOrientation(SwingConstants.VERTICAL);
        volumeSlider.setPaintTicks(true);
        volumeSlider.setPreferredSize(new Dimension(45, 200));
        
        warningArea.setFont(new Font("Dialog", Font.BOLD, 11));
        warningArea.setForeground(Color.red);
        warningArea.setBorder(null);
        warningArea.setOpaque(false);
        warningArea.setEditable(false);
        // This warning is shown only while the selected recording is still a recent one.
        warningArea.setText("This recording will be deleted after " +
            ipas.Constants.RECENT_RECORDINGS_EXPIRATION +
            " days!");
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        
        customButton1.setEnabled(false);
        customButton1.setPreferredSize(new Dimension(10, 24));
        customButton2.setEnabled(false);
        customButton2.setPreferredSize(new Dimension(10, 24));
        customButton3.setEnabled(false);
        customButton3.setPreferredSize(new Dimension(10, 24));
        
        this.add(listPanel, BorderLayout.CENTER);
        listPanel.add(listScrollPane, BorderLayout.CENTER);
        // The list and the picture label are placed in scroll pane viewports so long lists and
        // large snapshots can scroll.
        listScrollPane.getViewport().add(recordingList, null);
        this.add(bottomPanel, BorderLayout.SOUTH);
        this.add(titlePanel, BorderLayout.NORTH);
        titlePanel.add(titleText, null);
        this.add(leftPanel, BorderLayout.WEST);
        this.add(rightPanel, BorderLayout.EAST);
        rightPanel.add(actionPanel, BorderLayout.WEST);
        actionPanel.add(keepButton, null);
        actionPanel.add(deleteButton, null);
        actionPanel.add(spacerPanel, null);
        actionPanel.add(customButton1, null);
        actionPanel.add(customButton2, null);
        actionPanel.add(customButton3, null);
        bottomPanel.add(detailsPanel, BorderLayout.CENTER);
        detailsPanel.add(reportArea, BorderLayout.CENTER);
        detailsPanel.add(scorePanel, BorderLayout.WEST);
        scorePanel.add(warningArea, BorderLayout.CENTER);
        detailsPanel.add(picturePanel, BorderLayout.SOUTH);
        picturePanel.add(pictureScrollPane, BorderLayout.CENTER);
        pictureScrollPane.getViewport().add(pictureLabel, null);
        volumePanel.add(playButtonPanel, BorderLayout.CENTER);
        playButtonPanel.add(playButton, null);
        playButtonPanel.add(stopButton, null);
        volumePanel.add(volumeSlider, BorderLayout.EAST);
        detailsPanel.add(headerPanel, BorderLayout.NORTH);
        detailsPanel.add(volumePanel, BorderLayout.EAST);
    }

    /**
     * Draws each list entry from the displayed date string plus the matching recordingNames entry,
     * so the list data and recordingNames must stay in the same order.
     */
    class MyCellRenderer extends JLabel implements ListCellRenderer
    {
        // This is the only method defined by ListCellRenderer.  We just
        // reconfigure the Jlabel each time we're called.
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            String s = value.toString();

            // A name with the "$" prefix is labelled as kept; any other name is labelled as a
            // recent recording that is not being kept.
            if (recordingNames[index].startsWith("$"))
                setText(" Recording on " + s + " (keeping)");
            else
                setText(" Recent recording on " + s + " (not keeping)");
            
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // Sets the text colour after the selection colours, so kept entries are always black
            // and recent ones always red, even when selected; only the background shows the
            // selection.
            if (recordingNames[index].startsWith("$")) setForeground(Color.black);
			else setForeground(Color.red);            
            setOpaque(true);
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            return this;
        }

        MyCellRenderer() {super(); }
    }
    
    /**
     * Registers with the crew's shared wave player so Play, Stop, Keep and Delete follow the
     * player's real state, not just button presses.
     */
    private void addPlayerListener()
    {
        // The wave player will send us messages for significant events.
        // Handle only those we care about.
        WavePlayerListener playerListener = new WavePlayerListener()
        {
            public void stateChanged(WavePlayerEvent e)
            {
                updateForPlayerState(e);
            }
        };

        crew.getWaveFilePlayer().addListener(playerListener);
    }

    /**
     * STOPPED re-enables Play and then recomputes everything from the current selection; PLAYING
     * disables Keep and Delete, so the files being played are not renamed or deleted during
     * playback. Any other state is ignored.
     */
    private void updateForPlayerState(WavePlayerEvent e)
    {
        // We deal only with state changes here.
        if (e.getState() == WaveFilePlayer.STOPPED)
        {
            // Play is enabled before updateButtonStates runs; that method then disables it again
            // if nothing is selected.
            playButton.setEnabled(true);
            stopButton.setEnabled(false);
            updateButtonStates();
        }
        if (e.getState() == WaveFilePlayer.PLAYING)
        {
            playButton.setEnabled(false);
            stopButton.setEnabled(true);
            deleteButton.setEnabled(false);
            keepButton.setEnabled(false);
        }
    }

    /**
     * Joins the assessments folder, an optional prefix, the base name and a suffix; for example,
     * name "3f.a1" with prefix "$" and suffix "wav" gives ASSESSMENTS_PATH + "$3f.a1.wav".
     */
    private String buildFilePath(int n, String fileNamePrefix,
            String fileNameSuffix)
    {
        return ipas.Constants.ASSESSMENTS_PATH + fileNamePrefix +
            recordingNames[n] + '.' + fileNameSuffix;
    }

    /**
     * With an empty suffix the path ends in a bare dot, which is the form stored as the selection
     * file.
     */
    private String buildFilePath(int n, String fileNameSuffix)
    {
        return buildFilePath(n, "", fileNameSuffix);
    }

    // Determine the timstamp from the string containing the recording name.
    private long parseTimeStamp(String fileName)
    {
         // Reads the hex digits before the first dot, dropping a leading "$"; for example,
         // "$ff.smith" gives "ff", which is 255 milliseconds. If the name has no dot, the "$" is
         // not dropped, parseLong throws, and the caller falls back to showing the raw name.
         int pos1 = 0;
         int pos2 = fileName.indexOf('.');
         
         // Get rid of the leading $.
         if (fileName.startsWith("$")) pos1 = 1;
         if (pos2 > 0) fileName = fileName.substring(pos1, pos2);

         return Long.parseLong(fileName, 16);
    }

    /**
     * Rebuilds recordingNames and the list contents from the files now on disk, so it must run
     * again after any rename or delete; as a result, the previous selection is lost.
     */
    private void loadRecordings()
    {
        // Determine if the currently selected performer/soloist has any 
        // recordings.
        Vector waveList = new Vector();
        String fileList[] = FileUtils.getFileList(ipas.Constants.ASSESSMENTS_PATH);
        String searchStr;
        PerformerProfile soloist = performers.getSoloist();

        // Determine which recordings belong to a performer, by student ID
        // or name.
        if (soloist == null)
        {
            // Include all recordings.
            searchStr = ".wav";
        }
        else if (soloist.getStudentID().length() > 0)
        {
            // The ID is sanitized the same way the saved file names were built, so the suffix
            // match compares like with like.
            searchStr = "." + FileUtils.sanatizeFTPDirName(soloist.getStudentID()) + ".wav";
        }
        else
        {
            // If student ID is not available, use name instead.
            searchStr = "." + FileUtils.sanatizeFTPDirName(soloist.getName()) + ".wav";
        }

        // Find all files whose names end with the search string.
        for (int i = 0; i < fileList.length; i++)
        {
            // Matching is on the end of the name only, so the timestamp part and any "$" prefix
            // before the ID are accepted.
            if (FileUtils.hasSuffix(fileList[i], searchStr))
                waveList.addElement(fileList[i]);
        }

        // Create the array of names by deleting the ".wav" suffix we know
        // is the same for all items in the list.
        recordingNames = new String[waveList.size()];
        // Each name keeps any "$" prefix and the ID part; only the final suffix is removed.
        for (int i = 0; i < waveList.size(); i++)
        {
            String waveFileName = (String)waveList.elementAt(i);
            recordingNames[i] = FileUtils.removeSuffix(waveFileName);
        }

        // Sort the list of names.
        for (int i = 0; i < recordingNames.length; i++)
        {
            // Swaps whenever the earlier name sorts lower, which gives a descending
            // case-insensitive order. Because '$' sorts below every digit and letter, recent names
            // come before kept ones; for example, "a1" is placed before "$b2".
            for (int j = i + 1; j < recordingNames.length; j++)
            {
               if (recordingNames[i].compareToIgnoreCase(recordingNames[j]) < 0)
               {
                   String hold = recordingNames[i];
                   recordingNames[i] = recordingNames[j];
                   recordingNames[j] = hold;
               }
            }
        }

        String listData[] = new String[recordingNames.length];
        // The timestamps are milliseconds in the default time zone, shown in a form such as "Mon,
        // Mar 04 at 02:05 PM".
        SimpleDateFormat formattedDate = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a");
        
        // Format dates.
        for (int i = 0; i < waveList.size(); i++)
        {
            String fileName = recordingNames[i];
            String dateStr = null;
            try
            {
                long timeStamp = parseTimeStamp(fileName);
                dateStr = formattedDate.format(new Date(timeStamp));
            }
            catch (Exception ex)
            {
                // A name that does not parse as a hex timestamp is shown as text instead, with the
                // part after its last dot removed.
                dateStr = FileUtils.removeSuffix(fileName);
            }
            listData[i] = dateStr;
        }

        // The renderer is set again on each reload; it reads recordingNames by index, which now
        // matches the new data.
        recordingList.setListData(listData);
        recordingList.setCellRenderer(new MyCellRenderer());
    }

    /**
     * Fills the report text and the snapshot for the selected entry, reading the ".dat" evaluation
     * and the ".png" image that sit next to the ".wav" file, and stores a title for the selection
     * with the secretary.
     */
    private void loadAssessment()
    {
        int n = recordingList.getSelectedIndex();

        try
        {
            Evaluation evaluation = Evaluation.loadEvaluation(
                buildFilePath(n, "dat"));
            String accuracyReport[] = evaluation.getAccuracyReport();

            StringBuffer strBuf = new StringBuffer(
                evaluation.scriptTitle + '\n');
            // The tempo factor is shown as a rounded percentage; for example, 0.875 gives 87.5,
            // which rounds to 88%.
            strBuf.append("Grade: " + evaluation.grade + "    Tempo: " +
                Math.round(evaluation.tempoFactor * 100.0f) + "%" + '\n');
                
            // Accuracy lines are joined on one line with four spaces between them, and the text
            // area wraps them.
            for (int i = 0; i < accuracyReport.length; i++)
                strBuf.append(accuracyReport[i] + "    ");
                
            reportArea.setText(strBuf.toString());
            crew.getSecretary().remember("Playlist Selection Title",
            	evaluation.performer.getName() + ": " + evaluation.scriptTitle);
        }
        catch (Exception ex)
        {
        	// Fall back to the list entry when no assessment can be loaded.
        	crew.getSecretary().remember("Playlist Selection Title",
            	(String)recordingList.getSelectedValue());
            // If the evaluation cannot be loaded, the stored title falls back to the displayed
            // date string.
            reportArea.setText("No assessment information found for this recording.");
        }

        // Display the final snapshot in the dialog.
        Image image = Utils.loadImage(mainFrame, buildFilePath(n, "png"));
        // The image load sits outside the try block, so it runs whether or not the evaluation
        // loaded.
        pictureLabel.setIcon(new ImageIcon(image)); 
    }

    /**
     * Central state update after any selection change or player stop; with nothing selected it
     * disables every button and returns early, skipping the assessment load and the secretary
     * update.
     */
    private void updateButtonStates()
    {
        // Determine if user has selected an item from the list.
        int n = recordingList.getSelectedIndex();

        // If nothing valid is selected then disable buttons.
        if (n == -1)
        {
            customButton1.setEnabled(false);
            customButton2.setEnabled(false);
            customButton3.setEnabled(false);
            stopButton.setEnabled(false);
            playButton.setEnabled(false);
            deleteButton.setEnabled(false);
            keepButton.setEnabled(false);
            return;
        }

        // Enable keeping only if the selected item is a "recent" recording.
        keepButton.setEnabled(! recordingNames[n].startsWith("$"));
        // The expiry warning is shown only for recent recordings, the same case in which Keep is
        // allowed.
        warningArea.setVisible(keepButton.isEnabled());

    	// Remember this recording name.
        crew.getSecretary().remember("Playlist Selection File",
        		buildFilePath(n, ""));

        // Update the details for the selected recording.
        loadAssessment();

        customButton1.setEnabled(true);
        customButton2.setEnabled(true);
        customButton3.setEnabled(true);
        deleteButton.setEnabled(true);

        // If user already playing something...
        if (stopButton.isEnabled())
        {
            // Switch to the newly selected item immediately.
            stopButton.doClick();
        }
        else
        	playButton.setEnabled(true);

        // The click sound is suppressed during the first selection, which start() makes before it
        // clears the flag.
        if (! started) crew.playEffect("MOUSE_CLICK");
   }

    void list_valueChanged(ListSelectionEvent e)
    {
        // Only the final event of a selection gesture reloads the details.
        if (e.getValueIsAdjusting()) return;
        updateButtonStates();
    }

    public void decorate(Decorator decorator)
    {
        // The title font and picture background follow the current stage decoration; a size of 22
        // replaces the 24 point font set during setup.
        decorator.setupStageFont(titleText, 22);

        pictureScrollPane.setBackground(decorator.stageBackground);
    }

    void list_keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) playButton.doClick();
    }

    void list_mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2) playButton.doClick();
    }

    /**
     * Does nothing with no selection; otherwise it points the shared player at the selected ".wav"
     * file and starts it.
     */
    void btnPlay_actionPerformed(ActionEvent e)
    {
        // Determine if user has selected an item from the list.
        int n = recordingList.getSelectedIndex();
        if (n == -1) return;

        // Play the selected item and apply the current volume.
        WaveFilePlayer player = crew.getWaveFilePlayer();

        try
        {
            player.setFileName(buildFilePath(n, "wav"));
            player.start();
            // Passing null works because the volume handler ignores its event and reads the slider
            // directly, so the current slider level applies to the new playback.
            sliderVolume_stateChanged(null);
        }
        catch (Exception ex)
        {
            // Player failures are reported through the crew's error dispatch, not thrown to the
            // caller.
            crew.dispatchError("Problem playing recording.\n" +
                ex.getMessage());
        }
    }

    void btnStop_actionPerformed(ActionEvent e)
    {
        // Buttons are not changed here; they update when the player reports STOPPED.
        crew.getWaveFilePlayer().stop();
    }

    /**
     * Each non-null info string must contain a colon: the text before it becomes the button label
     * and the text after it the action command, so "Rate:RATE" shows "Rate" and sends "RATE". A
     * string with no colon makes substring throw. A null string leaves that button hidden.
     */
    public void setupButtons(ActionListener listener,
        String btn1Info, String btn2Info, String btn3Info)
    {
        if (btn1Info != null)
        {
            customButton1.addActionListener(listener);
            customButton1.setVisible(true);

            int pos = btn1Info.indexOf(':');
            customButton1.setText(btn1Info.substring(0, pos));
            customButton1.setActionCommand(btn1Info.substring(pos + 1));
        }
        if (btn2Info != null)
        {
            customButton2.addActionListener(listener);
            customButton2.setVisible(true);

            int pos = btn2Info.indexOf(':');
            customButton2.setText(btn2Info.substring(0, pos));
            customButton2.setActionCommand(btn2Info.substring(pos + 1));
        }
        if (btn3Info != null)
        {
            customButton3.addActionListener(listener);
            customButton3.setVisible(true);

            int pos = btn3Info.indexOf(':');
            customButton3.setText(btn3Info.substring(0, pos));
            customButton3.setActionCommand(btn3Info.substring(pos + 1));
        }
    }

    /**
     * Restores a selection remembered by the secretary under "Last Playlist Selection", which is
     * matched against the displayed date strings, not file names. Otherwise it selects the first
     * entry when there is one. The selection fires list_valueChanged while started is still true,
     * so no click plays.
     */
    public void start()
    {
 
    	// Determine if there are any recordings in the list to be selected.
        String selection = crew.getSecretary().recall("Last Playlist Selection");
        if (selection != null)
        	recordingList.setSelectedValue(selection, true);
        else if (recordingNames.length > 0)
			recordingList.setSelectedIndex(0);

        started = false;
    }

    /**
     * Stops the shared player so playback does not continue after this panel is left.
     */
    public void stop()
    {
        // Terminate the player.
        crew.getWaveFilePlayer().stop();
    }

    void sliderVolume_stateChanged(ChangeEvent e)
    {
        // The slider's value is passed to the player unchanged.
        crew.getWaveFilePlayer().setVolume(volumeSlider.getValue());
    }

    /**
     * Renames the selected recording's wav, png and dat files to their "$" prefixed names, which
     * marks them as kept, then reloads. The kept entry moves in the sort order, and the first
     * entry is selected.
     */
    void btnKeep_actionPerformed(ActionEvent e)
    {
        int n = recordingList.getSelectedIndex();
        File newFile = new File(buildFilePath(n, "$", "wav"));
        // The boolean result of renameTo is not checked, so a failed rename shows up only as an
        // entry still marked as recent.
        new File(buildFilePath(n, "wav")).renameTo(newFile);

        newFile = new File(buildFilePath(n, "$", "png"));
        new File(buildFilePath(n, "png")).renameTo(newFile);

        newFile = new File(buildFilePath(n, "$", "dat"));
        new File(buildFilePath(n, "dat")).renameTo(newFile);

        loadRecordings();
        recordingList.setSelectedIndex(0);
    }

    /**
     * Asks for confirmation, using the displayed date in the message, and returns on any answer
     * other than Yes.
     */
    void btnDelete_actionPerformed(ActionEvent e)
    {
        int rslt = JOptionPane.showConfirmDialog(mainFrame,
            "Okay to delete recording on " + (String)recordingList.getSelectedValue(),
            "Delete Confirmation", JOptionPane.YES_NO_OPTION);
        if (rslt != JOptionPane.YES_OPTION) return;

        int n = recordingList.getSelectedIndex();
        // All three files sharing the base name are removed, and their delete results are not
        // checked.
        new File(buildFilePath(n, "wav")).delete();
        new File(buildFilePath(n, "dat")).delete();
        new File(buildFilePath(n, "png")).delete();
        loadRecordings();
        // After the reload, the first entry is selected only when any remain, so an empty list
        // leaves every button disabled.
        if (recordingNames.length > 0) recordingList.setSelectedIndex(0);
    }

}
