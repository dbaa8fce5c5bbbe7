/*
 * Forms the base of the activation panels: setup stores the Activator3D in a package-visible field
 * for subclasses, and decorate, start and stop are empty hooks that subclasses override.
 */
package ipas.ppt.activate;

import ipas.crew.Decorator;

import javax.swing.JPanel;

public class ActivateBasePanel extends JPanel
{
    /**
     * Stays null until setup runs; subclass start methods read it afterwards.
     */
    Activator3D activator = null;

    public ActivateBasePanel()
    {
        try
        {
            initLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception
    {
    }

    public void setup(Activator3D activator) throws Exception
    {
        this.activator = activator;
    }

    public void decorate(Decorator decorator)
    {
    }

/**
 * Returns an id for this panel, based on its hash code.
*/
    public String getID()
    {
        return Integer.toString(hashCode());
    }

    public void start()
    {
    }

    public void stop()
    {
    }
}
