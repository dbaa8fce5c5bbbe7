package ipas;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import drasanor.toolkit.Utils;

/**
 * This application functions as the launcher for the Ipas suite. It sizes and
 * shows the main frame to suit the operating system.
 */
public class IPas {
    /**
     * True when the frame should fill the screen. It is false only when OVERRIDE_SECURITY is set.
     */
    boolean maximizeMainFrame;
    
	/**
	 * Picks one sizing strategy. The branch order matters: the fixed-size case wins first, then
	 * Macintosh, then the ppt package. A Mac with ppt imported therefore gets the full screen
	 * size, not the 1024x768 cap.
	 */
	public IPas() {
        // OVERRIDE_SECURITY defaults to false, so by default the frame is maximized.
        maximizeMainFrame = !Constants.OVERRIDE_SECURITY;
		Theater f = new Theater();
		if (maximizeMainFrame == false) {
			// fixed-size window
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// This size is replaced on the next lines, so the window ends up 800x600.
			f.setSize(dim);
			dim = new Dimension(800, 600);
			f.setSize(dim);
			f.setVisible(true);
		} else if (Utils.isMacintosh()) {
			// The frame is sized to the full screen, not maximized through extended state.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			f.setSize(dim);
			f.setVisible(true);
			// Bounds are set only after setVisible, so the root pane has been laid out and its
			// visible rect is real.
			f.setBounds(f.getRootPane().getVisibleRect());
			f.invalidate();
		} else if (Performance.isPackageImported("ipas.ppt")) {
			// screen size capped at 1024x768
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Each dimension is capped on its own. A 1920x1080 screen gives 1024x768, a 1280x720
			// screen gives 1024x720, and an 800x600 screen keeps 800x600.
			dim.width = Math.min(dim.width, 1024);
			dim.height = Math.min(dim.height, 768);
			f.setSize(dim); 
			f.setVisible(true);
			f.setBounds(f.getRootPane().getVisibleRect());
			f.invalidate();
		} else {
			// maximize the main frame
			f.setExtendedState(Frame.MAXIMIZED_BOTH);
			f.setVisible(true);
		}
	}

	/** Standard main() method for application launching. **/
	public static void main(String[] args) {
		try {
			// The look and feel must be set before the Theater frame is created so its components
			// use Metal.
			javax.swing.UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (Exception e) {
			// A failure is only logged; launch continues with the default look and feel.
			e.printStackTrace();
		}
		new IPas();
	}
}
