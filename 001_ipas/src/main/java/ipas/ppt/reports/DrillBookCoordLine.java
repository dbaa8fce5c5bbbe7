/*
 * Lays out one drill book row. Set, move and count labels are packed into a fixed-width box on the
 * left, and the left-right and top-bottom coordinate texts share the remaining width in two equal
 * columns. The placeholder texts set while building the UI stay until setValues replaces all five
 * texts and the set icon together.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// -------------- Class Definition --------------
public class DrillBookCoordLine
    extends JPanel
{
  // -------------- UI fields --------------
  private JLabel setLabel = new JLabel();
  private JLabel countLabel = new JLabel();
  private JLabel moveLabel = new JLabel();
  private JLabel leftRightLabel = new JLabel();
  private JLabel topBottomLabel = new JLabel();
  private JPanel leftPanel = new JPanel();
  private JPanel termPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  /**
   * The default GridLayout has one row, so the two term labels sit side by side at equal widths.
   */
  private GridLayout gridLayout = new GridLayout();
  BoxLayout2 boxLayout21 = new BoxLayout2();

  // -------------- Standard Construction and Initialization --------------
  public DrillBookCoordLine()
  {
    try
    {
      buildUi();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  // -------------- AutoCode things --------------
  private void buildUi()
      throws Exception
  {
    this.setLayout(borderLayout);
    setLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
    // Fixed preferred sizes give every row the same left column widths regardless of the text
    // shown.
    setLabel.setPreferredSize(new Dimension(70, 24));
    setLabel.setHorizontalAlignment(SwingConstants.LEFT);
    setLabel.setText("XXX");
    moveLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
    moveLabel.setPreferredSize(new Dimension(50, 24));
    moveLabel.setHorizontalAlignment(SwingConstants.CENTER);
    moveLabel.setText("0000");
    countLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 18));
    countLabel.setPreferredSize(new Dimension(55, 24));
    countLabel.setHorizontalAlignment(SwingConstants.CENTER);
    countLabel.setText("0000");
    leftRightLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
    leftRightLabel.setText("LR");
    topBottomLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
    topBottomLabel.setText("UD");
    gridLayout.setColumns(2);
    termPanel.setLayout(gridLayout);
    termPanel.setOpaque(false);
    leftPanel.setOpaque(false);
    leftPanel.setPreferredSize(new Dimension(160, 30));
    leftPanel.setLayout(boxLayout21);
    leftPanel.add(setLabel);
    leftPanel.add(moveLabel);
    leftPanel.add(countLabel);
    // The row and its panels are transparent, so whatever lies behind them shows through.
    setOpaque(false);
    this.add(leftPanel, BorderLayout.WEST);
    termPanel.add(leftRightLabel, null);
    termPanel.add(topBottomLabel, null);
    this.add(termPanel, BorderLayout.CENTER);
  }

  // -------------- UI Support code --------------
  public void setValues(ImageIcon icon, String set, String move, String count, String leftRight, String topBottom)
  {
    setLabel.setIcon(icon);
    setLabel.setText(set);
    moveLabel.setText(move);
    countLabel.setText(count);
    leftRightLabel.setText(leftRight);
    topBottomLabel.setText(topBottom);
  }
}
