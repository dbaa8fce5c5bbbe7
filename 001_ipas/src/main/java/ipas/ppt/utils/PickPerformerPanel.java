/*
 * Provides a three-card panel ("loading", "message", "pick") for a logged-in performer who has no
 * matching cast member in a drill. It starts on the loading card; `showNoCastMsg` configures the
 * embedded stage, writes the log-in name and drill title into the message text and switches to the
 * message card. The guest button moves to the pick card, where mouse movement over the stage
 * tracks the performer nearest the pointer on the drill's first page and draws red rings around
 * it. A click notifies the supplied listener with the command "performerPicked", and the listener
 * is expected to read `getSelectedPerformer()`. The panel and its stage share one `GridMetrics`,
 * which the panel resizes to match the grid holder.
 */
package ipas.ppt.utils;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;
import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.stage.StagePanel;
import drasanor.py3dtools.utils.FloatPoint;

public class PickPerformerPanel extends JPanel {
    /**
     * Stage subclass that draws the highlight rings from the enclosing panel's `highlightPoint` on
     * top of the normal stage painting.
     */
    private class PickPerformerStage extends StagePanel {
        private final PickPerformerPanel outerPanel;

        public PickPerformerStage(GridMetrics gridMetrics, Drill drill) {
            super(gridMetrics, drill);
            outerPanel = PickPerformerPanel.this;
        }

        /**
        * PickPerformerStage override paint so that we can draw the highlight
        * rings around the performer under the mouse.
        */
        public void paint(Graphics g) {
            // The stage paints first so the rings lie on top. For a highlight point at (100,50)
            // the first oval's box is at (95,45) and is 10 by 10, and the last is at (80,30) and
            // is 40 by 40, giving four concentric rings of radius 5, 10, 15 and 20.
            super.paint(g);
            g.setColor(Color.red);
            if (outerPanel.highlightPoint != null) {
                g.drawOval(outerPanel.highlightPoint.x - 5, outerPanel.highlightPoint.y - 5, 10, 10);
                g.drawOval(outerPanel.highlightPoint.x - 10, outerPanel.highlightPoint.y - 10, 20, 20);
                g.drawOval(outerPanel.highlightPoint.x - 15, outerPanel.highlightPoint.y - 15, 30, 30);
                g.drawOval(outerPanel.highlightPoint.x - 20, outerPanel.highlightPoint.y - 20, 40, 40);
            }
        }
    }

    private PickPerformerStage stage;
    /**
     * Holds the eight message labels whose text may contain placeholders, so `fillPlaceholders`
     * and `decorate` can loop over them.
     */
    private JbcBevelText[] messageLabels = new JbcBevelText[8];
    private Drill drill;
    private GridMetrics gridMetrics; 
    /**
     * Screen position of the performer nearest the mouse; null until the first move finds a
     * performer, and in that case no rings are painted.
     */
    private Point highlightPoint = null;
    private ActionListener pickListener;
    /**
     * Last performer found by `onMouseMoved`; it is not cleared, so it keeps the previous choice
     * when a later move finds none.
     */
    private Performer selectedPerformer = null;
    
    //{{DECLARE_CONTROLS
    JbcBevelText lblPickPerformer = new JbcBevelText();
    JPanel pnlGridHolder = new JPanel();
    JPanel pnlPickPerformer = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    CardLayout cardLayout1 = new CardLayout();
    JPanel pnlNotCastedMsg = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JbcBevelText jbcBevelText1 = new JbcBevelText();
    JbcBevelText jbcBevelText2 = new JbcBevelText();
    JbcBevelText jbcBevelText3 = new JbcBevelText();
    JbcBevelText jbcBevelText4 = new JbcBevelText();
    JbcBevelText jbcBevelText5 = new JbcBevelText();
    JbcBevelText jbcBevelText6 = new JbcBevelText();
    JbcBevelText jbcBevelText7 = new JbcBevelText();
    JbcBevelText jbcBevelText8 = new JbcBevelText();
    JbcMetallicPushButton btnGuest = new JbcMetallicPushButton();
    JPanel guestBtnPanel = new JPanel();
    JPanel pnlLoading = new JPanel();
    JbcBevelText jbcBevelText9 = new JbcBevelText();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JPanel pnlSpacer = new JPanel();
    JPanel pnlSpacer2 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel horzLine1 = new JPanel();
    JPanel horzLIne2 = new JPanel();
    //}}

    //Constructor
    public PickPerformerPanel() {
        try {
            initComponents();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public PickPerformerPanel(ActionListener pickListener, GridMetrics gridMetrics, Drill drill) {
        try {
            // The stage must exist before `initComponents()`, which attaches mouse listeners to it
            // and adds it to the grid holder.
            stage = new PickPerformerStage(gridMetrics, drill);
            this.drill = drill;
            this.gridMetrics = gridMetrics;
            this.pickListener = pickListener;

            messageLabels[0] = this.jbcBevelText1;
            messageLabels[1] = this.jbcBevelText2;
            messageLabels[2] = this.jbcBevelText3;
            messageLabels[3] = this.jbcBevelText4;
            messageLabels[4] = this.jbcBevelText5;
            messageLabels[5] = this.jbcBevelText6;
            messageLabels[6] = this.jbcBevelText7;
            messageLabels[7] = this.jbcBevelText8;

            initComponents();
            // Switches from the first card added ("message") to the loading card until
            // `showNoCastMsg` is called.
            cardLayout1.show(this, "loading");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //Component initialization
    private void initComponents() throws Exception  {
        // Each card below is registered with `CardLayout` under the string passed to `add`, and
        // `cardLayout1.show` selects cards by those same strings.
        setLayout(cardLayout1);
        jbcBevelText1.setFont(new Font("Dialog", Font.BOLD, 24));
        jbcBevelText1.setText("No Matching Cast Member");
        jbcBevelText2.setFont(new Font("Dialog", Font.BOLD, 18));
        jbcBevelText2.setText("Sorry, <log in name> is not performing in this drill.");
        jbcBevelText3.setFont(new Font("Dialog", Font.BOLD, 18));
        jbcBevelText3.setText("There are no cast members in the drill");
        jbcBevelText4.setFont(new Font("Dialog", Font.BOLD, 20));
        jbcBevelText4.setText("\"<drill title>\"");
        jbcBevelText5.setFont(new Font("Dialog", Font.BOLD, 18));
        jbcBevelText5.setText("whose name matches the logged in performer");
        jbcBevelText6.setFont(new Font("Dialog", Font.BOLD, 20));
        jbcBevelText6.setText("<log in name>.");
        jbcBevelText7.setFont(new Font("Dialog", Font.BOLD, 16));
        jbcBevelText7.setText("You can explore and perform this drill as a \"Guest Performer\"; however,");
        jbcBevelText8.setFont(new Font("Dialog", Font.BOLD, 16));
        jbcBevelText8.setText("\"Guest Performers\" do not have access to Leader Boards.");
        btnGuest.setFont(new Font("Dialog", Font.BOLD, 12));
        btnGuest.setText("  I want to be a \"Guest Performer\"  ");
        btnGuest.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onGuestClicked(e);
            }
        });
        jbcBevelText9.setFont(new Font("Dialog", Font.BOLD, 18));
        jbcBevelText9.setText("Loading performance...");
        pnlLoading.setLayout(verticalFlowLayout2);
        verticalFlowLayout2.setAlignment(VerticalFlowLayout.CENTER);
        setOpaque(false);
        pnlNotCastedMsg.setOpaque(false);
        guestBtnPanel.setOpaque(false);
        pnlPickPerformer.setOpaque(false);
        pnlGridHolder.setBorder(BorderFactory.createEtchedBorder());
        pnlGridHolder.setOpaque(false);
        pnlGridHolder.addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                onGridResized(e);
            }
        });
        pnlLoading.setOpaque(false);
        pnlSpacer.setOpaque(false);
        pnlSpacer.setPreferredSize(new Dimension(10, 20));
        pnlSpacer2.setMinimumSize(new Dimension(10, 20));
        pnlSpacer2.setOpaque(false);
        jPanel2.setBorder(null);
        jPanel2.setOpaque(false);
        stage.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseMoved(MouseEvent e) {
                onMouseMoved(e);
            }
        });
        stage.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                onMouseClicked(e);
            }
        });
        horzLine1.setBorder(BorderFactory.createRaisedBevelBorder());
        horzLine1.setPreferredSize(new Dimension(10, 4));
        horzLIne2.setBorder(BorderFactory.createRaisedBevelBorder());
        horzLIne2.setPreferredSize(new Dimension(10, 4));
        // Added first, so without the `show` call in the constructor this card would be visible
        // initially.
        add(pnlNotCastedMsg, "message");
        pnlNotCastedMsg.add(jbcBevelText1, null);
        pnlNotCastedMsg.add(pnlSpacer2, null);
        pnlNotCastedMsg.add(jbcBevelText2, null);
        pnlNotCastedMsg.add(jbcBevelText3, null);
        pnlNotCastedMsg.add(jbcBevelText4, null);
        pnlNotCastedMsg.add(jbcBevelText5, null);
        pnlNotCastedMsg.add(jbcBevelText6, null);
        pnlNotCastedMsg.add(pnlSpacer, null);
        pnlNotCastedMsg.add(horzLine1, null);
        pnlNotCastedMsg.add(jbcBevelText7, null);
        pnlNotCastedMsg.add(jbcBevelText8, null);
        pnlNotCastedMsg.add(guestBtnPanel, null);
        pnlNotCastedMsg.add(horzLIne2, null);
        guestBtnPanel.add(btnGuest, null);
        add(pnlPickPerformer, "pick");
        lblPickPerformer.setFont(new Font("Dialog", Font.BOLD, 16));
        lblPickPerformer.setText("Click on a location to perform as a \"Guest Performer.\"");
        pnlPickPerformer.setLayout(borderLayout2);
        pnlNotCastedMsg.setLayout(verticalFlowLayout1);
        pnlGridHolder.setLayout(borderLayout1);
        verticalFlowLayout1.setAlignment(VerticalFlowLayout.CENTER);
        pnlPickPerformer.add(pnlGridHolder, BorderLayout.CENTER);
        pnlLoading.add(jbcBevelText9, null);
        add(pnlLoading, "loading");
        pnlGridHolder.add(stage, BorderLayout.CENTER);
        pnlPickPerformer.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(lblPickPerformer, null);
    }

    /**
     * Replaces the placeholders in each label's current text. The replaced text no longer contains
     * the markers, so a second call leaves the labels unchanged. For a drill titled "Opener", the
     * text `"<drill title>"` becomes `"Opener"`.
     */
    private void fillPlaceholders(String logInName, String drillTitle) {
        for (int i = 0; i < messageLabels.length; i++) {
            String str = messageLabels[i].getText();
            str = str.replace("<log in name>", logInName);
            str = str.replace("<drill title>", drillTitle);
            messageLabels[i].setText(str);
        }
    }

    private void onGuestClicked(ActionEvent evt) {
        // Only the guest button leads to the pick card, which holds the clickable stage.
        cardLayout1.show(this, "pick");
    }


    private void onGridResized(ComponentEvent evt) {
      // Keeps the shared metrics sized to the holder, so `screenToWorld` and `getScreenPoint` map
      // over the current grid area.
      gridMetrics.setSize(pnlGridHolder.getWidth(), pnlGridHolder.getHeight());
    }


    private void onMouseMoved(MouseEvent e) {
        // Converts the pointer to world coordinates and asks the drill's page 0 for the closest
        // performer. Only that page is searched.
        FloatPoint worldPoint = gridMetrics.screenToWorld(e.getPoint());
        Performer p = drill.pageAt(0).closestPerformer(worldPoint);
        // When no performer is found, the selection and rings from the previous move stay as they
        // were.
        if (p != null) {
            this.selectedPerformer = p;
            stage.invalidatePerformers();
            highlightPoint = p.getScreenPoint(gridMetrics);
        }
    }
    
    private void onMouseClicked(MouseEvent e) {
        // Fires on every click on the stage whether or not a performer has been found;
        // `getSelectedPerformer()` returns null if no mouse move has yet located one.
        pickListener.actionPerformed(new ActionEvent(this, 0, "performerPicked"));
    }

    public void showNoCastMsg(PerformerProfile logInProfile) {
        // Prepares the stage to show the drill's grid with labels but without props or text, ready
        // for the pick card.
        stage.setModel(drill.getGridModel());
        stage.setShowLabels(true);
        stage.setShowProps(false);
        stage.setShowText(false);

        // A null profile leaves the name empty, so "Sorry, <log in name> is not performing…"
        // becomes "Sorry,  is not performing…".
        String logInName = "";
        if (logInProfile != null) {
            logInName = logInProfile.getName();
        }
        fillPlaceholders(logInName, drill.getDrillTitle());
        cardLayout1.show(this, "message");
    }

    /**
     * Applies the stage font colour to every placeholder label, the loading label and the pick
     * prompt; the guest button keeps its own colour.
     */
    public void decorate(Decorator decorations) {
        for (int i = 0; i < messageLabels.length; i++) {
            messageLabels[i].setForeground(decorations.stageFontColor);
        }
        jbcBevelText9.setForeground(decorations.stageFontColor);
        lblPickPerformer.setForeground(decorations.stageFontColor);
    }
    
    public void start() {
        // Returns to the loading card, for example before the panel is reused.
        cardLayout1.show(this, "loading");
    }
    
    public void stop() {
        // Disposes the stage; the panel does not recreate it, so the pick card cannot be used
        // again afterwards.
        stage.dispose();
    }
    
    public Performer getSelectedPerformer() {
        // Read by the pick listener after the "performerPicked" event; it may be null.
        return selectedPerformer;
    }
}
