/*
 * Wraps a given registration panel in a centered dialog over the main frame, and hides the dialog
 * when the crew reports a registration action.
 */
package ipas.articles;

import ipas.Performance;
import ipas.commands.components.RegistrationPanel;
import ipas.crew.CrewEvent;
import ipas.crew.CrewListener;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

import drasanor.toolkit.Utils;

/**
 * Implements the Window used to collect registration data.
 */
public class RegistrationDialog extends JDialog {
	private JPanel panel = new JPanel();
	private BorderLayout layout = new BorderLayout();
	RegistrationPanel registrationPanel = new RegistrationPanel();
    
    public RegistrationDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Setup exceptions are printed rather than thrown, so construction still completes.
        try {
            initComponents();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public RegistrationDialog() {
    	this(null, "", false);
    }
    
    public RegistrationDialog(RegistrationPanel panel, final Performance performance) {
    	this(performance.getMainFrame(), "iPAS Registrar", true);
    	registrationPanel = new RegistrationPanel(performance.getMainFrame(), performance.getCrew());
    	// The RegistrationPanel passed in fills the center region, and pack runs again so the
    	// dialog sizes to it.
    	this.panel.add(panel, BorderLayout.CENTER);
        pack();
        Utils.centerDialog(this);
        
        // Hiding the modal dialog returns control to the code that showed it.
        performance.getCrew().addListener(new CrewListener() {
        	public void registrationAction(CrewEvent e) {
        		RegistrationDialog.this.setVisible(false);
        	}
        });
    }
    
    private void initComponents() throws Exception {
    	this.panel.setLayout(this.layout);
    	this.getContentPane().add(this.panel);
    }
}
