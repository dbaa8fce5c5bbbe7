/*
 * Base class for the wizard pages: it holds the owning frame, the updater settings, a shared
 * params map and the navigation buttons. Pages work in that shared state and override start() and
 * stop().
 */
package mirovik;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BasePanel extends JPanel {
  JButton btnNext;
  JButton btnBack;
  JButton btnCancel;
  Params params;
  UpdaterSettings updaterSettings;
  Frame frame;
  BorderLayout borderLayout1 = new BorderLayout();

  public BasePanel() {
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public BasePanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack,
      JButton btnCancel) {
    // Runs initComponents first, so the BorderLayout is set before any fields are assigned. A
    // subclass's own initComponents later replaces that layout.
    this();
    this.frame = frame;
    this.params = params;
    this.updaterSettings = updaterSettings;
    this.btnNext = btnNext;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
  }

  private void initComponents() throws Exception {
    this.setLayout(borderLayout1);
  }

  public void start() { }

  public void stop() { }

}
