/*
 * Shows the user preferences panel with Save and Cancel nav buttons, but only after the crew's
 * restricted-area password check passes. If the check fails, the command steps to the next command
 * without building anything. Save writes the panel's settings and then moves on; Cancel moves on
 * without saving. All other buttons go to the base class.
 */
package ipas.commands;

import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.commands.components.PreferencesPanel;
import ipas.mainPanels.Stage;

import java.awt.event.ActionEvent;

/**
 * The command PREFERENCES displays the customizable user preferences selections
 * 
 */
public class CmdPreferences extends CmdBase 

{
    public static String ID = "PREFERENCES";
    private PreferencesPanel preferencesPanel = null;
    private NavButton saveButton = null;
    private NavButton cancelButton = null;
    
//----------------------------------------------------------
    public CmdPreferences(CmdParameters p)
    {
        super(p, ID);
    }
    
    
    //----------------------------------------------------------
    public void processButtonClicked(ActionEvent e)
    {        
        // Sources are compared by identity with the buttons made in the latest start().
        if (e.getSource() == this.saveButton)
        {
            this.preferencesPanel.save();
            stop();
            next();
        }
        else if (e.getSource() == this.cancelButton)
        {
            stop();
            next();
        }
        else
        {
            super.processButtonClicked(e);
        }

    }
    
//----------------------------------------------------------
    /**
     * Initialize the class and show the preferences panel when the command is started
     */
    public void start()
    {
        if (isRunning()) return;
                
        // When the check fails, stop() and next() run before the panel and buttons for this start
        // exist.
        if (getCrew().getSecurity().checkForRestrictedAreaPassword()==false)
        {
        	stop();
        	next();
        	return;
        }
        
        // New buttons and a new panel are made on each start, and stop() removes the ones made
        // most recently.
        this.saveButton = createNavButton ("Save", null);
        this.cancelButton = createNavButton ("Cancel", null);
        this.preferencesPanel = new PreferencesPanel(getPerformance().getMainFrame(), getCrew());
        Stage stage = getStage();
        stage.setBorderLayout();
        stage.addComponent(preferencesPanel);
        
        getPerformance().requestAddControl(this.saveButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
        getPerformance().requestAddControl(this.cancelButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
        super.start();
    }
    
//----------------------------------------------------------
    /**
     * Cleanup and hide the preferences panel when the command is finished
     */
    public void stop() 
    {
        // The panel reference is kept after stop() and is replaced on the next start.
        super.stop();

        Stage stage = getStage();
        stage.removeComponent(this.preferencesPanel);
        stage.setXYLayout();

        getPerformance().requestRemoveControl(this.saveButton);
        getPerformance().requestRemoveControl(this.cancelButton);
    }
}
