/*
 * Builds a Swing panel with a 3x3 pad of elliptic push buttons above a progress bar. The middle
 * cell is a CardLayout that shows either one centre button or two side-by-side centre buttons,
 * depending on the mode. setMode picks that card and reloads the arrow or numeral icon sets.
 * Callers pass a bit mask of LineJudge cell flags to the pressed-cell methods, which swap in lit
 * or "bad" icons at fixed button indices. setProgress moves the bar an eighth of the way toward a
 * score on each call and colours it by band.
 */
package ipas.ppt.utils;

import ipas.Constants;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

import jbc.beans.JbcEllipticPushButton;
import jbc.beans.JbcProgressBar;

public class SimControlPanel extends JPanel {
    /**
     * setMode compares against these values with ==, so any mode value other than MARCH_PAD_MODE
     * gives key-pad behaviour.
     */
    public static int MARCH_PAD_MODE = 0;
    public static int KEY_PAD_MODE = 1;

    /**
     * Indices 0 to 7 run clockwise round the ring from the bottom cell (bottom, lower left, left,
     * upper left, top, upper right, right, lower right); 8 and 9 are the two centre halves and 10
     * is the single centre button; the three icon arrays below use the same indexing.
     */
    private JbcEllipticPushButton[] padButtons = new JbcEllipticPushButton[11];
    /**
     * Default icons for the current mode; a null entry leaves that button with no icon.
     */
    private ImageIcon[] padIcons = new ImageIcon[11];
    private ImageIcon[] litIcons = new ImageIcon[11];
    /**
     * Icons for a wrongly pressed cell, chosen by setCellPressedIncorrect.
     */
    private ImageIcon[] incorrectIcons = new ImageIcon[11];
    /**
     * Starts at 0, which equals MARCH_PAD_MODE, so the first loadPadIcons call loads the march
     * set.
     */
    private int padMode;

    JbcEllipticPushButton btnTopLeft = new JbcEllipticPushButton();
    JbcEllipticPushButton btnTop = new JbcEllipticPushButton();
    JbcEllipticPushButton btnTopRight = new JbcEllipticPushButton();
    JbcEllipticPushButton btnLeft = new JbcEllipticPushButton();
    JbcEllipticPushButton btnBottomRight = new JbcEllipticPushButton();
    JbcEllipticPushButton btnRight = new JbcEllipticPushButton();
    JbcEllipticPushButton btnBottomLeft = new JbcEllipticPushButton();
    JbcEllipticPushButton btnBottom = new JbcEllipticPushButton();
    JbcEllipticPushButton btnCenterLeft = new JbcEllipticPushButton();
    JbcEllipticPushButton btnCenterRight = new JbcEllipticPushButton();
    JbcEllipticPushButton btnCenter = new JbcEllipticPushButton();
    GridLayout gridLayout1 = new GridLayout();
    JPanel gridPanel = new JPanel();
    JPanel centerGridPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel progressPanel = new JPanel();
    JbcProgressBar progressBar = new JbcProgressBar();
    BorderLayout borderLayout2 = new BorderLayout();
    Border border1 = BorderFactory.createEmptyBorder(5, 0, 5, 0);
    JPanel pnlDualCenterButtons = new JPanel();
    JPanel pnlSingleCenterButtons = new JPanel();
    GridLayout gridLayout3 = new GridLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    CardLayout centerCellLayout = new CardLayout();

    /**
     * buildLayout places the buttons, loadPadIcons fills the arrays and sets icons, and setMode
     * shows the matching centre card and loads icons again; any exception is printed and
     * swallowed, which leaves the panel partly built.
     */
    public SimControlPanel() {
        try {
            buildLayout();
            enableInputMethods(true);
            loadPadIcons();
            setMode(MARCH_PAD_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception {
        gridPanel.setLayout(gridLayout1);
        gridPanel.setBackground(Color.darkGray);
        gridPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        gridPanel.setPreferredSize(new Dimension(120, 120));
        gridLayout1.setColumns(3);
        gridLayout1.setRows(3);
        progressPanel.setLayout(borderLayout2);
        progressPanel.setBorder(border1);
        progressPanel.setOpaque(false);
        // The bar starts at the midpoint of 0..1000, the same value reset restores and the lower
        // edge of the green band in setProgress.
        progressBar.setValue(500);
        progressBar.setMaximum(1000);
        // The centre cell is swapped between the two cards added below; setMode chooses which one
        // is visible.
        centerGridPanel.setLayout(centerCellLayout);
        centerGridPanel.setOpaque(false);
        // With GridLayout's default single row, the two centre buttons sit side by side.
        pnlDualCenterButtons.setLayout(gridLayout3);
        gridLayout3.setColumns(2);
        pnlSingleCenterButtons.setLayout(borderLayout3);
        pnlSingleCenterButtons.setOpaque(false);
        pnlDualCenterButtons.setOpaque(false);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        //setup center grid panel cell
        pnlDualCenterButtons.add(btnCenterLeft);
        pnlDualCenterButtons.add(btnCenterRight);
        pnlSingleCenterButtons.add(btnCenter, BorderLayout.CENTER);
        // These card names must match the strings passed to centerCellLayout.show in setMode.
        centerGridPanel.add(pnlSingleCenterButtons, "singleCenterCell");
        centerGridPanel.add(pnlDualCenterButtons, "dualCenterCell");
        //setup pad grid panel
        gridPanel.add(btnTopLeft);
        gridPanel.add(btnTop);
        gridPanel.add(btnTopRight);
        gridPanel.add(btnLeft);
        gridPanel.add(centerGridPanel);
        gridPanel.add(btnRight);
        gridPanel.add(btnBottomLeft);
        gridPanel.add(btnBottom);
        gridPanel.add(btnBottomRight);
        //setup main panel
        this.setLayout(borderLayout1);
        this.setOpaque(false);
        this.add(gridPanel, BorderLayout.CENTER);
        this.add(progressPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds the index-to-button map, then fills the three icon arrays for padMode; setMode calls
     * it again on every mode change.
     */
    private void loadPadIcons() {
        padButtons[0] = btnBottom;
        padButtons[1] = btnBottomLeft;
        padButtons[2] = btnLeft;
        padButtons[3] = btnTopLeft;
        padButtons[4] = btnTop;
        padButtons[5] = btnTopRight;
        padButtons[6] = btnRight;
        padButtons[7] = btnBottomRight;
        padButtons[8] = btnCenterLeft;
        padButtons[9] = btnCenterRight;
        padButtons[10] = btnCenter;
        // March mode uses arrow icons for the eight ring cells and two centre halves; the single
        // centre button gets null because the dual card is shown in this mode.
        if (padMode == MARCH_PAD_MODE) {
            padIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon down.png");
            padIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrleft.png");
            padIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon left.png");
            padIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprLeft.png");
            padIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon up.png");
            padIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprright.png");
            padIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon right.png");
            padIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrright.png");
            padIcons[8] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrleft.png");
            padIcons[9] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrright.png");
            padIcons[9] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrright.png");
            padIcons[10] = null;
            litIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon down light.png");
            litIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrleft light.png");
            litIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon left light.png");
            litIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprLeft light.png");
            litIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon up light.png");
            litIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprright light.png");
            litIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon right light.png");
            litIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrright light.png");
            litIcons[8] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrleft light.png");
            litIcons[9] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrright light.png");
            litIcons[10] = null;
            incorrectIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon down light bad.png");
            incorrectIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrleft light bad.png");
            incorrectIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon left light bad.png");
            incorrectIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprLeft light bad.png");
            incorrectIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon up light bad.png");
            incorrectIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon uprright light bad.png");
            incorrectIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon right light bad.png");
            incorrectIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon lwrright light bad.png");
            incorrectIcons[8] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrleft light bad.png");
            incorrectIcons[9] = new ImageIcon(Constants.IMAGES_PATH + "March Pad Icon ctrright light bad.png");
            incorrectIcons[10] = null;
        } else {
            padIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 2.png");
            padIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 1.png");
            padIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 4.png");
            padIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 7.png");
            padIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 8.png");
            padIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 9.png");
            padIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 6.png");
            padIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 3.png");
            padIcons[8] = null;
            padIcons[9] = null;
            padIcons[10] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 5.png");
            litIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 2 light.png");
            litIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 1 light.png");
            litIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 4 light.png");
            litIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 7 light.png");
            litIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 8 light.png");
            litIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 9 light.png");
            litIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 6 light.png");
            litIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 3 light.png");
            litIcons[8] = null;
            litIcons[9] = null;
            litIcons[10] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 5 light.png");
            incorrectIcons[0] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 2 light bad.png");
            incorrectIcons[1] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 1 light bad.png");
            incorrectIcons[2] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 4 light bad.png");
            incorrectIcons[3] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 7 light bad.png");
            incorrectIcons[4] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 8 light bad.png");
            incorrectIcons[5] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 9 light bad.png");
            incorrectIcons[6] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 6 light bad.png");
            incorrectIcons[7] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 3 light bad.png");
            incorrectIcons[8] = null;
            incorrectIcons[9] = null;
            incorrectIcons[10] = new ImageIcon(Constants.IMAGES_PATH + "Num Pad Icon 5 light bad.png");
        }
        //set default icons
        for (int i = 0; i < padButtons.length; i++) {
            padButtons[i].setIcon(padIcons[i]);
        }
    }

    /**
     * Tests each cell flag against the mask with a bitwise AND and gives the matching button the
     * icon at the same index in celImageSet. For example, a mask holding DOWN_CELL and LEFT_CELL
     * with resetOther true first restores all defaults, then sets buttons 0 and 2. With resetOther
     * false, buttons lit by earlier calls keep their icons. celImageSet must have an entry at
     * every index whose flag can be set, and a null entry clears that button's icon.
     */
    public void setCellPressedCorrect(int userCellChoices, boolean resetOther, ImageIcon[] celImageSet) {
        //clear setting of pad
        if (resetOther) {
            // Returns every button to its default icon before the new highlights are applied.
            for (int i = 0; i < padButtons.length; i++) {
                padButtons[i].setIcon(padIcons[i]);
            }
        }
        //set bottom cell
        if ((LineJudge.DOWN_CELL & userCellChoices) > 0) {
            padButtons[0].setIcon(celImageSet[0]);
        }
        //set lower left cell
        if ((LineJudge.DOWN_LEFT_CELL & userCellChoices) > 0) {
            padButtons[1].setIcon(celImageSet[1]);
        }
        //set left cell
        if ((LineJudge.LEFT_CELL & userCellChoices) > 0) {
            padButtons[2].setIcon(celImageSet[2]);
        }
        //set upper left cell
        if ((LineJudge.UP_LEFT_CELL & userCellChoices) > 0) {
            padButtons[3].setIcon(celImageSet[3]);
        }
        //set upper center cell
        if ((LineJudge.UP_CELL & userCellChoices) > 0) {
            padButtons[4].setIcon(celImageSet[4]);
        }
        //set upper right cell
        if ((LineJudge.UP_RIGHT_CELL & userCellChoices) > 0) {
            padButtons[5].setIcon(celImageSet[5]);
        }
        //set right cell
        if ((LineJudge.RIGHT_CELL & userCellChoices) > 0) {
            padButtons[6].setIcon(celImageSet[6]);
        }
        //set lower right cell
        if ((LineJudge.DOWN_RIGHT_CELL & userCellChoices) > 0) {
            padButtons[7].setIcon(celImageSet[7]);
        }
        //set center left cell
        if ((LineJudge.CENTER_LEFT_CELL & userCellChoices) > 0) {
            // Indices 8 to 10 are set even when their card is hidden, so the icon appears only if
            // the mode shows that card.
            padButtons[8].setIcon(celImageSet[8]);
        }
        //set center right cell
        if ((LineJudge.CENTER_RIGHT_CELL & userCellChoices) > 0) {
            padButtons[9].setIcon(celImageSet[9]);

        }
        //set center cell
        if ((LineJudge.CENTER_CELL & userCellChoices) > 0) {
            padButtons[10].setIcon(celImageSet[10]);
        }
    }

    /**
     * Highlights the chosen cells with the lit icon set.
     */
    public void setCellPressedCorrect(int userCellChoices, boolean resetOther) {
        setCellPressedCorrect(userCellChoices, resetOther, litIcons);
    }

    /**
     * Reuses the same flag-to-button mapping, but with the "bad" icon set.
     */
    public void setCellPressedIncorrect(int userCellChoices, boolean resetOther) {
        setCellPressedCorrect(userCellChoices, resetOther, incorrectIcons);
    }

    /**
     * Eases toward the score rather than jumping to it: integer division truncates toward zero, so
     * each call adds diff / 8. From 500 with score 900, diff is 400 and the bar moves to 550
     * (green). From 300 with score 100, diff is -200 and the bar moves to 275 (yellow). When the
     * gap is under 8 in either direction, diff / 8 is 0 and the bar stays put.
     */
    public void setProgress(int score) {
        int progressValue = progressBar.getValue();
        int diff = score - progressValue;
        progressValue += diff / 8;
        progressBar.setValue(progressValue);
        // The colour follows the updated value: below 250 red, 250 to 499 yellow, 500 and up
        // green.
        if (progressValue < 250) {
            progressBar.setForeground(Color.red);
        } else if (progressValue < 500) {
            progressBar.setForeground(Color.yellow);
        } else {
            progressBar.setForeground(Color.green);
        }
    }

    /**
     * Restores only the bar to its starting midpoint and colour; icons, mode and enabled state are
     * left as they are.
     */
    public void reset() {
        progressBar.setValue(500);
        progressBar.setForeground(Color.green);
    }

    /**
     * Hides the whole progress panel, including its padding border, so the pad can fill the space.
     */
    public void setProgressVisible(boolean show) {
        progressPanel.setVisible(show);
    }

    /**
     * Covers all eleven buttons, including those on the hidden centre card.
     */
    public void setPadEnabled(boolean enable) {
        for (int i = 0; i < padButtons.length; i++)
            padButtons[i].setEnabled(enable);
    }

    /**
     * Stores the mode before calling loadPadIcons, because that method reads padMode to pick the
     * icon set; march mode shows the two-button centre and any other value shows the single
     * button.
     */
    public void setMode(int mode) {
        padMode = mode;
        if (mode == MARCH_PAD_MODE) {
            centerCellLayout.show(centerGridPanel, "dualCenterCell");
        } else {
            centerCellLayout.show(centerGridPanel, "singleCenterCell");
        }
        loadPadIcons();
    }

    /**
     * Only the bar's background is taken from the decorator; the foreground colour is still set by
     * setProgress and reset.
     */
    public void decorate(Decorator decorator) {
        progressBar.setBackground(decorator.colorScheme.brighter());
    }
}
