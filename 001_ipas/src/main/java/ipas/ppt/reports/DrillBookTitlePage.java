/*
 * A title panel shown as a drill-book page. It stacks the drill title, a spacer, a subtitle line
 * and a name line, all centered. With a cast member it reads title, "Performed by:" and the
 * member's name. With a message, the message takes the subtitle line and the name is blanked,
 * which the printer uses for locked drills and for drills where the performer is not in the cast.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.drill.Drill;

public class DrillBookTitlePage extends JPanel {
  private VerticalFlowLayout layout = new VerticalFlowLayout();
  private JLabel titleLabel = new JLabel();
  private JLabel subtitleLabel = new JLabel();
  private JLabel nameLabel = new JLabel();
  private JPanel spacer = new JPanel();
  
 //Construct the panel
  public DrillBookTitlePage(Drill drill, CastMember castMember) {
    // initLayout sets placeholder texts first; the lines after it overwrite title and name. An
    // exception is only printed, leaving whatever text was already set.
    try {
      initLayout();
      titleLabel.setText(drill.getDrillTitle());
      nameLabel.setText(castMember.getName());
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  public DrillBookTitlePage(Drill drill, String msg) {
    try {
      initLayout();
      // Same layout as the cast-member page, but the subtitle carries the message instead of
      // "Performed by:".
      titleLabel.setText(drill.getDrillTitle());
      subtitleLabel.setText(msg);
      nameLabel.setText("");
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  private void initLayout() throws Exception {
    this.setLayout(layout);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 32));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("<Title>");
    // Alignment 1 centers each row in the vertical flow, and the 15-pixel gap spaces the stacked
    // labels.
    layout.setAlignment(1);
    layout.setVgap(15);
    subtitleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
    subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    subtitleLabel.setText("Performed by:");
    nameLabel.setFont(new Font("Dialog", Font.BOLD, 30));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setText("<Name>");
    this.setOpaque(false);
    spacer.setOpaque(false);
    spacer.setPreferredSize(new Dimension(10, 20));
    this.add(titleLabel);
    this.add(spacer);
    this.add(subtitleLabel);
    this.add(nameLabel);
  }
  
}
