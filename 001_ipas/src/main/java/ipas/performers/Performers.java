package ipas.performers;

import ipas.Constants;
import ipas.Performance;
import ipas.PerformanceEvent;
import ipas.PerformanceListener;
import ipas.equipment.Equipment;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The performers known to this installation (the users file) and the soloist who is playing
 * now. Choosing a soloist makes the soloist's instrument the solo instrument.
 */
public class Performers {
    private Equipment equipment;
    private PerformerProfileList list;
    private PerformerProfile soloist = null;
    private Vector listeners = new Vector();

    public Performers(Equipment equipment) {
        this.equipment = equipment;
        // The list is loaded from the users file once, when Performers is built.
        list = new PerformerProfileList(Constants.USERS_FILE_PATH, equipment.getInstruments());
    }

    public synchronized void addListener(PerformanceListener l) { listeners.addElement(l); }
    public synchronized void removeListener(PerformanceListener l) { listeners.removeElement(l); }

    public PerformerProfile getSoloist() { return soloist; }

    public void setSoloist(PerformerProfile soloist) {
        this.soloist = soloist;
        // Clearing the soloist keeps the current solo instrument.
        if (soloist != null)
            equipment.getInstruments().setSoloInstrument(soloist.getInstrumentName());
        PerformanceEvent e = PerformanceEvent.create(this, soloist);
        // Listeners hear of every call, even when the soloist is unchanged or null.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++)
            ((PerformanceListener) copy.elementAt(i)).soloistChanged(e);
    }

    public void clearSoloist() { setSoloist(null); }

    public PerformerProfileList getPerformerList() { return list; }

    public void setList(PerformerProfileList list) { this.list = list; }

    public PerformerProfile getPerformerAt(int index) { return (PerformerProfile) list.elementAt(index); }

    public int getTotalPerformers() { return list.size(); }

    /**
     * Opens the profile editor on a performer; what the user confirms is saved to the users file.
     * @return true when the user confirmed the changes
     */
    public boolean editPerformer(Frame frame, Performance performance, PerformerProfile performer) {
        PerformerProfileEditor editor = new PerformerProfileEditor(performance, performer);
        editor.setVisible(true);
        if (!editor.isOkayPressed())
            return false;
        editor.updateUser(performer);
        // A profile is saved to the list it came from, or to this one when it has no list.
        PerformerProfileList owner = performer.getOwnerList() == null ? list : performer.getOwnerList();
        try {
            owner.save();
        }
        catch (Exception e) {
            // A failed save is only shown to the user. The profile keeps its new values and true
            // is still returned.
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Unable to save changes", JOptionPane.ERROR_MESSAGE);
        }
        // Setting the edited soloist again applies a changed instrument and tells the listeners.
        if (performer == soloist)
            setSoloist(performer);
        return true;
    }
}
