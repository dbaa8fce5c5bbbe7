package ipas.commands;

import ipas.commands.components.PrintPanel;
import ipas.settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The command Print displays the print panel 
 * 
 * @param <value> specifies the name of the panel to place at the top.  If none specified, the panel keeps its own title
 * 
 */
public class CmdPrint extends CmdBase
{
    /** designator for the class */
    public static String ID = "PRINT"; 

    private String   title;
    private PrintPanel printPanel = null;

//----------------------------------------------------------
    public CmdPrint(CmdParameters p) 
    {
        super(p, ID);
        this.title = p.getValue();
    }

    
//----------------------------------------------------------
    private void handleAction(String actionCommand)
    {
        // Print and Cancel are matched by prefix and both end the command the same way; other
        // action commands are ignored.
        if (actionCommand.startsWith("Print"))
        {
            getCrew().playEffect("MOUSE_CLICK");
            stop();
            next();
        }
        
        if (actionCommand.startsWith("Cancel"))
        {
            getCrew().playEffect("MOUSE_CLICK");
            stop();
            next();
        }
    }
    
//----------------------------------------------------------
    /**
     * Initialize the class and show the print panel when the command is started
     */
    public void start()
    {
        if (isRunning()) return;
        
    	// With the print restriction set, a notice is shown and the command is skipped.
    	if (getCrew().getSecurity().isRestrictionSet(Settings.PRINT_RESTRICTION))
    	{
    		JOptionPane.showMessageDialog(getPerformance().getMainFrame(), "This is a demonstration version and does not print.", "iPAS Demonstration", JOptionPane.INFORMATION_MESSAGE);
        	stop();
        	next();
        	return;
    	}

        this.printPanel = new PrintPanel(getPerformance().getMainFrame(), getCrew());
        // An empty value keeps the panel's own title; a missing value would need getValue to
        // return non-null here.
        if (this.title.length()>0)
        {
        	this.printPanel.setTitle(this.title);
        }
        
        this.printPanel.addButtonListener(this.buttonListener);
        getStage().setBorderLayout();
        getStage().addComponent(this.printPanel);
        
        super.start();
    }
    
//----------------------------------------------------------
    /**
     * Cleanup and hide the print panel when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // The panel may be null when stop comes from the restricted path before it was built.
        if (this.printPanel!=null)
        	getStage().removeComponent(this.printPanel);
        
        getStage().setXYLayout();
        this.printPanel = null;
    }
    
 //----------------------------------------------------------
    private ActionListener buttonListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            handleAction(e.getActionCommand());
        }
    };
}
