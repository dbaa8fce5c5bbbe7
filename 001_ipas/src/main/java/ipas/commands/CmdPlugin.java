package ipas.commands;

import ipas.Constants;
import ipas.equipment.ToolClassLoader;

import drasanor.toolkit.FileUtils;

/**
 * The command Plugin is a generic program step that loads a command class from a plugin folder.
 * 
 * @param <value> specifies the class name of the Java class used to implement the command
 * @param Dir: specifies the subfolder in which the plugin is looked for
 */
public class CmdPlugin extends CmdBase
{
    /** designator for the class */
    public static String ID = "PLUGIN"; 

    private String pluginClassName = "";
    private String pluginPath = null;
    private String pluginDir = "";
    
//----------------------------------------------------------
    public CmdPlugin(CmdParameters p) 
    {
        // Plugin command: the class is loaded and registered while the script is parsed, and
        // running it only moves on.
        super(p, ID);
        this.pluginClassName = p.getValue();
        this.pluginDir = p.getParamStr("Dir", "");
        
        // first look in the scripts folder, then the shared plugins folder, then the plugins folder, each with the Dir param
        String scriptFilePath = FileUtils.extractPath(p.getPerformance().getScriptFilePath());
        String path1 = scriptFilePath + pluginDir + "/";
        String path2 = getSharedFilesPathTo("plugins/") + pluginDir + "/";
        String path3 = Constants.PLUGINS_PATH + pluginDir + "/";
        
        // The first folder holding the class file wins, so a script-local copy takes the place of
        // shared or global ones.
        if(FileUtils.isValid(path1 + this.pluginClassName))
        {
        	this.pluginPath = path1;
        }
        else if(FileUtils.isValid(path2 + this.pluginClassName))
        {
        	this.pluginPath = path2;
        }
        else if(FileUtils.isValid(path3 + this.pluginClassName))
        {
        	this.pluginPath = path3;
        }
        
        // With no match pluginPath stays null and the loader gets null; any failure is only
        // printed, so no plugin is registered.
        registerPlugin();
    }

//----------------------------------------------------------
    public void start()
    {
        super.start();
        stop();
        next();
    }
    
//----------------------------------------------------------
    /**
     * Load the indicated plugin, instantiate it, use it to determine 
     * the command ID, then remember the ID for future use
     *
     */
    private void registerPlugin()
    {
        try 
        {
            ToolClassLoader loader = new ToolClassLoader(pluginPath);
            Class pluginClass = loader.loadClass(pluginClassName);

            // The class needs a public no-argument constructor and must extend CmdBase; this
            // throwaway instance exists only to read its ID.
            CmdBase test = (CmdBase)pluginClass.newInstance();
            String id = test.getCommandID();

        	// The class is stored under "Plugin_" plus its ID, e.g. ID "FOO" gives key
        	// "Plugin_FOO".
        	getCrew().getSecretary().remember("Plugin_" + id, pluginClass);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
