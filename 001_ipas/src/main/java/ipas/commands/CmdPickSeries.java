package ipas.commands;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.commands.components.PickSeriesPanel;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.IniFile;

/**
 * Command that lets the user pick a lesson series folder under the lessons path and stores the
 * choice in the script command named by its value.
 */
public class CmdPickSeries extends CmdBase
{
    /** designator for the class */
    public static String ID = "PICKSERIES"; 

    private CmdScript                     script;
    private PickSeriesPanel               seriesPanel = null;
    private String                        failCommandId;
    private NavButton                     backButton = null;
    private boolean                       useScriptValue;

//----------------------------------------------------------
    public CmdPickSeries(CmdParameters p) 
    {
        super(p, ID);
        
        // The value names a CmdScript registered with the director; the cast fails if that command
        // is another type.
        this.script = (CmdScript)getDirector().getCommand(p.getValue());
        this.failCommandId =  p.getParamStr("Fail", null);
        // Presence of the flag alone switches on script-value mode; it takes no value.
        this.useScriptValue  = p.hasParam("UseScriptValue");
        
        String backBtnStr = p.getParamStr("BackBtn", null);
    	if (backBtnStr!=null)
    	{
            // Only the first parsed title and label are used for the back button.
            List navTitles = CmdParameters.parseNavButtonTitles(backBtnStr);
            List navLabels = CmdParameters.parseNavButtonLabels(backBtnStr);
            this.backButton = createNavButton (navTitles.getItem(0), navLabels.getItem(0));
    	}
    }
    
//----------------------------------------------------------
    /**
     * Reads the series.ini file in a particular lesson
     */
    private boolean matchesInstrument(String path)
    {
        // With no soloist or no instrument, every series matches, so nothing is filtered out.
        if (getPerformers().getSoloist()==null)return true;
        
        MusicInstrument instrument = getPerformers().getSoloist().getInstrument();
        if (instrument==null)return true;
        
        IniFile seriesInfo = new IniFile(path + "/series.ini");
        // An empty Filter list means the series is meant for every instrument.
        String[] list = seriesInfo.getStringList("Settings", "Filter");
        if (list.length==0) return true;
        
        for (int i=0; i<list.length; i++)
        {
            // The match ignores case, so "Flute" in series.ini matches an instrument named
            // "flute".
            if (list[i].compareToIgnoreCase(instrument.getName())==0)return true;
        }
        return false;
    }
    
//----------------------------------------------------------
    /**
     * Create an array of strings containing the name of each series
     */
    private String[] listSeries(String path)
    {
        File file = new File(path);
        FilenameFilter filter = new FilenameFilter() 
        {
            public boolean accept(File dir, String name)
            {
                // The "shared files" folder is never offered as a series, whatever its case.
                if (name.compareToIgnoreCase("shared files")==0)return false;
                
                File file = new File(dir, name);
             // only directories whose series matches the soloist's instrument are accepted
               if (file.isDirectory())                
               {
                  // Each candidate directory opens its own series.ini, so the listing costs one
                  // file read per folder.
                  return matchesInstrument(file.getPath());
               }
               return false;
            }
        };
    	// File.list returns null when the path is missing or not a directory; start treats that
    	// the same as an empty list.
    	return file.list(filter);
    }
   
 //----------------------------------------------------------
    /**
     * Initialize the class and show the pick lesson panel when the command is started
     */
    public void start()
    {        
        // A second start while running is ignored, so the panel is never built twice.
        if (isRunning()) return;
        super.start();
        
        String[] list = listSeries(Constants.LESSON_PATH);
        if (list==null || list.length==0)
        {
        	getCrew().dispatchError("There are no lessons installed for the instrument you have logged in with.");
        	// Stop comes before the jump so the command is not left running when the next one
        	// starts.
        	stop();
        	if (this.failCommandId!=null)
        	{
        		getDirector().gotoCommand(this.failCommandId);
        	}
        	else
        	{
        		next();
        	}
        	return;
        }
        
        // The panel is built even when it is never shown, because the automatic paths below go
        // through its accept button.
        seriesPanel = new PickSeriesPanel(getCrew());
        seriesPanel.setSeriesList(list);
        seriesPanel.addAcceptButtonListener(this.acceptListener);
        
        if (this.useScriptValue) // nem megjeleniti a panelt, hanem automatikusan tovabb lep (for display purposes)
        {
        	// Arriving from CmdPickGroup means the user stepped back, so the automatic accept is
        	// skipped to avoid sending them forward again: back further, or the panel.
        	if (!getDirector().getPreviousCommand().isCommand(CmdPickGroup.ID))
        	{
        		seriesPanel.setValue(this.script.getSeriesFolder());
        		seriesPanel.doClickAccept();        		
        	}
        	else if (this.backButton!=null)
        	{
        		stop();
        		getDirector().gotoCommand(this.backButton.getActionCommand());                		
        	}
        	else showPanel();
        	return;
        } 
        else if (list.length==1) // csak egy lecke van betoltve
        {
        	// A single series is picked at once, except when arriving back from CmdPickGroup.
        	if (!getDirector().getPreviousCommand().isCommand(CmdPickGroup.ID))
    		{
        		// Null is passed and the panel is left to pick the entry.
        		seriesPanel.setValue(null);
        		seriesPanel.doClickAccept();                		
    		}
        	else if (this.backButton!=null)
    		{
        		stop();
        		getDirector().gotoCommand(this.backButton.getActionCommand());                		
    		}
        	// Coming back with nowhere to go back to, the only series is offered again.
        	else showPanel();
        	return;
        }
        showPanel();
    }

    private void showPanel()
    {
        seriesPanel.decorate(getCrew().getDecorator());
        getStage().setBorderLayout();
        getStage().addComponent(seriesPanel);

        // The last series chosen is preselected, carried across runs by the secretary.
        seriesPanel.setValue(getCrew().getSecretary().recall("LAST_SERIES_SELECTED"));
        seriesPanel.setStartingFocus();
        
        getPerformance().requestAddControl(this.backButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
    }

   //----------------------------------------------------------
    /**
     * Cleanup and hide the pick lesson panel when the command is finished
     */
    public void stop() 
    {
        super.stop();
        // Stop can run before the panel exists (start's error path), so stage removal and control
        // removal must accept a null panel or button.
        getPerformance().requestRemoveControl(this.backButton);
        
        getStage().removeComponent(seriesPanel);
        getStage().setXYLayout();
        seriesPanel = null;
    }
    
  //----------------------------------------------------------
    private ActionListener acceptListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent e) 
        {
            // Panel values are copied into the script before stop clears seriesPanel; reversing
            // this order would read a null panel.
            script.setSeriesFolder(seriesPanel.getValue());
            script.setGroupHeading(seriesPanel.getGroupHeading());
            script.setScriptHeading(seriesPanel.getScriptHeading());
            
            getCrew().getSecretary().remember("LAST_SERIES_SELECTED", seriesPanel.getValue());
            getCrew().playEffect("MOUSE_CLICK");
            stop();
            next();
        }
    };
}
