/*
 * Builds a white, bordered certificate panel that places a centred column of text and a watermark
 * image in one overlay layout, then fills in a drill title, a timestamp and a count of submitted
 * scores. The constructor builds the components once, and setValues can be called any number of
 * times to replace the placeholder texts in the three variable labels.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.OverlayLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class LeaderCertificate extends JPanel {
  
  /**
   * Formats setValues' timestamp as a FULL date with a SHORT time in the default locale.
   */
  private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
  /**
   * The file name is appended directly to Constants.IMAGES_PATH, so that path must already end
   * with a separator.
   */
  private ImageIcon backdropIcon = new ImageIcon(new StringBuffer().
      append(Constants.IMAGES_PATH).append("WatermarkSim.png").toString());
  OverlayLayout2 overlayLayout21 = new OverlayLayout2();
  JLabel lblBackdrop = new JLabel();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel lblDrillName = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel lblTime = new JLabel();
  JLabel lblPercent = new JLabel();
  Border border1 = BorderFactory.createLineBorder(SystemColor.controlText,2);
  JLabel jLabel3 = new JLabel();

  public LeaderCertificate() {
    try {
      initComponents();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    // The overlay layout places both child panels over the same area of this panel.
    this.setLayout(overlayLayout21);
    lblBackdrop.setText("");
    jPanel1.setLayout(borderLayout1);
    jPanel1.setBorder(null);
    // Left non-opaque so the panel does not paint over the other overlaid layer.
    jPanel1.setOpaque(false);
    this.setBackground(Color.white);
    this.setBorder(border1);
    // Also non-opaque, so the text column and the backdrop image can both show.
    jPanel2.setOpaque(false);
    jPanel2.setLayout(verticalFlowLayout1);
    jLabel1.setFont(new java.awt.Font("Serif", Font.BOLD, 42));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Congratulations!");
    jLabel2.setFont(new java.awt.Font("Serif", Font.BOLD, 18));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText("You are at the top of the Leader Board for");
    verticalFlowLayout1.setAlignment(FlowLayout.CENTER);
    lblDrillName.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
    lblDrillName.setHorizontalAlignment(SwingConstants.CENTER);
    lblDrillName.setText("<drill name>");
    jLabel4.setFont(new java.awt.Font("Serif", Font.BOLD, 18));
    jLabel4.setToolTipText("");
    jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel4.setText("on");
    lblTime.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
    lblTime.setHorizontalAlignment(SwingConstants.CENTER);
    lblTime.setText("<time>");
    lblPercent.setFont(new java.awt.Font("Serif", Font.BOLD, 18));
    lblPercent.setHorizontalAlignment(SwingConstants.CENTER);
    lblPercent.setText("with X out Y performers scores submitted.");
    jLabel3.setText("");
    // The empty label goes in first, so it sits above the heading in the vertical flow.
    jPanel2.add(jLabel3);
    jPanel2.add(jLabel1);
    jPanel2.add(jLabel2);
    jPanel2.add(lblDrillName);
    jPanel2.add(jLabel4);
    jPanel2.add(lblTime);
    jPanel2.add(lblPercent);
    // In the NORTH slot the backdrop keeps its preferred height and sits at the top of its panel.
    jPanel1.add(lblBackdrop, BorderLayout.NORTH);
    this.add(jPanel2);
    this.add(jPanel1);
    lblBackdrop.setIcon(backdropIcon);
  }

  /**
   * lastDownload is read as milliseconds since the epoch. The last two arguments appear in the
   * sentence in reverse order: setValues("Drill", t, 10, 3) shows "with 3 out of 10 performer's
   * scores submitted."
   */
  public void setValues(String title, long lastDownload, int totalCastMembers, int totalParticipants) {
    lblDrillName.setText(title);
    lblTime.setText(dateFormat.format(new Date(lastDownload)));
    lblPercent.setText(new StringBuffer().
        append("with ").
        append(totalParticipants).
        append(" out of ").
        append(totalCastMembers).
        append(" performer's scores submitted.").
        toString());
  }
}
