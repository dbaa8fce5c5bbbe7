/*
 * Shows a list of series names, and for the selected one reads that series' series.ini under the
 * lesson path to fill the description, remember group and script headings and show a logo when a
 * candidate image file exists. Any non-null selection enables the accept button, and Enter or a
 * double-click on the list clicks it; callers attach their own ActionListeners to that button. The
 * interactive flag is cleared around programmatic selection and clicks, so the crew's click effect
 * plays only for selection changes made by the user.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;

import ipas.Constants;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

import drasanor.toolkit.IniFile;

public class PickSeriesPanel extends JPanel
{
    /**
     * Checked in onListSelectionChanged before playing the click effect; setSeriesList, setValue
     * and doClickAccept set it false while they act and back to true afterwards.
     */
    private boolean interactive = false;
    private Crew crew;
    /**
     * Both headings stay empty until a selection loads a series.ini, and then hold that file's
     * values or the default text.
     */
    private String groupHeading = "";
    private String scriptHeading = "";
    /**
     * Null when series.ini has no Logo key, in which case loadLogo tries only the default logo
     * names.
     */
    private String logoFileName = null;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JScrollPane listScrollPane = new JScrollPane();
    JList list = new JList();
    Border border1;
    Border border2;
    JPanel bottomPanel = new JPanel();
    JLabel lblImage = new JLabel();
    JPanel bottomPanelContent = new JPanel();
    JbcEllipticPushButton btnAccept = new JbcEllipticPushButton();
    JTextArea description = new JTextArea();
    BorderLayout borderLayout4 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel imagePanel = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    Border border3;
    JPanel topPanel = new JPanel();
    JbcBevelText jbcBevelText1 = new JbcBevelText();
    BoxLayout2 boxLayout21 = new BoxLayout2();

    /**
     * The crew is assigned only after initComponents returns, so if building the components
     * throws, the trace is printed and crew stays null, which silences the click effect.
     */
    public PickSeriesPanel(Crew crew)
    {
        try {
            initComponents();
            this.crew = crew;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a crew, the click sound needs a crew to play on, so this form plays no click sound
     * during user selection.
     */
    public PickSeriesPanel()
    {
        try {
            initComponents();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the title at the top, the list in the centre, and the logo, description and accept
     * button along the bottom from left to right; accept starts disabled until something is
     * selected.
     */
    private void initComponents() throws Exception
    {
        border1 = BorderFactory.createEmptyBorder(10,10,10,10);
        border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(10,10,10,10));
        border3 = BorderFactory.createEmptyBorder(20,20,20,20);
        this.setLayout(borderLayout1);
        centerPanel.setLayout(boxLayout21);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onListSelectionChanged(e);
            }
        });
        listScrollPane.setBorder(BorderFactory.createRaisedBevelBorder());
        // Caps the list's width at 500 while letting its height stretch with the panel.
        listScrollPane.setMaximumSize(new Dimension(500, 32767));
        listScrollPane.setMinimumSize(new Dimension(500, 22));
        listScrollPane.setPreferredSize(new Dimension(25, 25));
        this.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
        centerPanel.setOpaque(false);
        list.setBackground(Color.lightGray);
        list.setFont(new java.awt.Font("Dialog", 1, 12));
        list.setBorder(BorderFactory.createLoweredBevelBorder());
        list.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onMouseClicked(e);
            }
        });
        list.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        lblImage.setBackground(Color.gray);
        lblImage.setBorder(BorderFactory.createLoweredBevelBorder());
        lblImage.setOpaque(true);
        lblImage.setPreferredSize(new Dimension(100, 100));
        lblImage.setHorizontalAlignment(SwingConstants.CENTER);
        bottomPanelContent.setLayout(borderLayout3);
        bottomPanelContent.setBorder(border2);
        bottomPanelContent.setPreferredSize(new Dimension(179, 134));
        btnAccept.setEnabled(false);
        btnAccept.setPreferredSize(new Dimension(100, 100));
        btnAccept.setBorder(BorderFactory.createEtchedBorder());
        btnAccept.setText("Next >");
        btnAccept.setBackground(Color.lightGray);
        btnAccept.setFont(new java.awt.Font("Dialog", 1, 12));
        description.setBackground(Color.darkGray);
        description.setFont(new java.awt.Font("Dialog", 0, 14));
        description.setForeground(Color.green);
        description.setBorder(border1);
        description.setPreferredSize(new Dimension(21, 21));
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        imagePanel.setLayout(borderLayout4);
        imagePanel.setPreferredSize(new Dimension(100, 100));
        bottomPanel.setLayout(borderLayout5);
        bottomPanel.setBorder(border3);
        bottomPanel.setOpaque(false);
        bottomPanel.setPreferredSize(new Dimension(10, 164));
        topPanel.setOpaque(false);
        jbcBevelText1.setText("Pick a Lesson Series or Activity");
        jbcBevelText1.setToolTipText("");
        jbcBevelText1.setFont(new java.awt.Font("Dialog", 0, 24));
        boxLayout21.setAxis(BoxLayout.Y_AXIS);
        this.add(centerPanel, BorderLayout.CENTER);
        listScrollPane.getViewport().add(list, null);
        this.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(bottomPanelContent, BorderLayout.CENTER);
        bottomPanelContent.add(description, BorderLayout.CENTER);
        bottomPanelContent.add(btnAccept, BorderLayout.EAST);
        bottomPanelContent.add(imagePanel, BorderLayout.WEST);
        imagePanel.add(lblImage, BorderLayout.CENTER);
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(jbcBevelText1, null);
        centerPanel.add(listScrollPane, null);
    }

    private void loadSeriesInfo(String path)
    {
        // The selected list text is used as the folder name, so selecting "X" reads LESSON_PATH +
        // "X/series.ini".
        IniFile seriesInfo = new IniFile(Constants.LESSON_PATH + path + "/series.ini");
        // Desc falls back to the series name itself, and each slash becomes a line break, so
        // "Intro/Part two" shows on two lines.
        description.setText(seriesInfo.getLine("Settings", "Desc", path).replace('/','\n'));
        groupHeading = seriesInfo.getLine("Settings", "Group Heading", "Pick from the list.");
        scriptHeading = seriesInfo.getLine("Settings", "Script Heading", "Pick from the list.");
        logoFileName = seriesInfo.getLine("Settings", "Logo", null);
    }

    /**
     * Returning null for a missing file lets loadLogo fall through to its next candidate.
     */
    private ImageIcon loadIconIfExists(String path)
    {
        if (new File(path).exists()) {
            return new ImageIcon(path);
        }
        return null;
    }

    private void loadLogo(String path)
    {
        // With no path the current icon and panel visibility are left as they were.
        if (path == null) return;

        ImageIcon logoIcon = null;

        // Try the configured logo in the series folder, then the default logo names,
        // then the configured logo in the shared images folder.
        if (logoIcon == null && logoFileName != null) {
            logoIcon = loadIconIfExists(Constants.LESSON_PATH + path + '/' + logoFileName);
        }
        if (logoIcon == null) {
            logoIcon = loadIconIfExists(Constants.LESSON_PATH + path + "/logo.jpg");
        }
        if (logoIcon == null) {
            logoIcon = loadIconIfExists(Constants.LESSON_PATH + path + "/logo.png");
        }
        if (logoIcon == null) {
            logoIcon = loadIconIfExists(Constants.LESSON_PATH + path + "/logo.gif");
        }
        if (logoIcon == null && logoFileName != null) {
            logoIcon = loadIconIfExists(Constants.IMAGES_PATH + logoFileName);
        }

        // A found icon replaces the old one and shows the image panel again; when every candidate
        // is missing the panel is hidden rather than left showing the previous series' logo.
        if (logoIcon != null) {
            lblImage.setIcon(logoIcon);
            imagePanel.setVisible(true);
        }
        else {
            imagePanel.setVisible(false);
        }
    }

    /**
     * Runs for every selection change, including those made through setSeriesList and setValue.
     */
    private void onListSelectionChanged(ListSelectionEvent e)
    {
        String value = (String)list.getSelectedValue();
        // A cleared selection gives null; the description, headings and logo then keep the last
        // series' values and the accept button stays enabled.
        if (value == null) return;
        // Must run before loadLogo, because loadLogo reads the logoFileName that this call sets.
        loadSeriesInfo(value);
        loadLogo(value);
        btnAccept.setEnabled(true);
        // Adjusting events arrive while a selection is still being dragged, so skipping them
        // avoids playing the sound for each intermediate item.
        if (!e.getValueIsAdjusting() && interactive && crew != null) {
            crew.playEffect("MOUSE_CLICK");
        }
    }

    private void onKeyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter acts like pressing accept, firing whatever listeners callers added through
            // addAcceptButtonListener.
            btnAccept.doClick();
        }
    }

    private void onMouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2) {
            btnAccept.doClick();
        }
    }

    public void setSeriesList(String[] seriesList)
    {
        // Selecting index 0 below loads the first series' info and enables accept, with no click
        // sound because interactive is false.
        interactive = false;
        list.setListData(seriesList);
        list.setSelectedIndex(0);
        interactive = true;
    }

    public void addAcceptButtonListener(ActionListener listener)
    {
        btnAccept.addActionListener(listener);
    }

    public void setStartingFocus() {
        list.requestFocus();
    }

    /**
     * A null value falls back to the first item; otherwise the matching item is selected and the
     * list scrolls to show it.
     */
    public void setValue(String value)
    {
        interactive = false;
        if (value != null) {
            list.setSelectedValue(value, true);
        }
        else {
            list.setSelectedIndex(0);
        }
        interactive = true;
    }

    /**
     * Lets a caller run the accept listeners as if the button were pressed, with interactive held
     * false during the call and set back to true afterwards.
     */
    public void doClickAccept()
    {
        interactive = false;
        btnAccept.doClick();
        interactive = true;
    }

    /**
     * Reflects the series.ini of the last handled selection, or the empty string before any
     * selection.
     */
    public String getGroupHeading()
    {
        return groupHeading;
    }

    public String getScriptHeading()
    {
        return scriptHeading;
    }

    /**
     * Null when nothing is selected; otherwise the same text used as the series folder name.
     */
    public String getValue()
    {
        return (String)list.getSelectedValue();
    }

    /**
     * Only the title's text colour is taken from the decorator; the rest of the panel keeps the
     * colours set in initComponents.
     */
    public void decorate(Decorator decorator)
    {
        jbcBevelText1.setForeground(decorator.stageFontColor);
    }
}
