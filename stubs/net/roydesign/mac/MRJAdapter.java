// Stand-in for net.roydesign.mac.MRJAdapter (Mac OS application-menu adapter, not served): it holds
// the About, Quit and Preferences listeners. There is no Mac application menu on this host, so
// nothing calls them.
package net.roydesign.mac;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class MRJAdapter {
    static final List<ActionListener> aboutListeners = new ArrayList<ActionListener>();
    static final List<ActionListener> quitListeners = new ArrayList<ActionListener>();
    static final List<ActionListener> preferencesListeners = new ArrayList<ActionListener>();

    public static void addAboutListener(ActionListener l) { aboutListeners.add(l); }
    public static void addQuitApplicationListener(ActionListener l) { quitListeners.add(l); }
    public static void addPreferencesListener(ActionListener l) { preferencesListeners.add(l); }
}
