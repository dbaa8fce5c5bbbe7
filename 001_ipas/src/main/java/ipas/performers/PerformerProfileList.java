package ipas.performers;

import ipas.equipment.Instruments;

import java.io.IOException;

import javax.swing.DefaultListModel;

import drasanor.toolkit.IniFile;

/**
 * The performers' profiles, as a list model, kept in the users file: one section a profile,
 * [*0], [*1]..., each written by PerformerProfile.save.
 */
public class PerformerProfileList extends DefaultListModel {
    private String path;
    private Instruments instruments;

    public PerformerProfileList(String path, Instruments instruments) {
        this.path = path;
        this.instruments = instruments;
        IniFile file = new IniFile(path);
        // Sections are read from *0 up to the first missing or empty one, so a profile after a gap
        // in the numbers is not loaded.
        for (int i = 0; file.getSectionList("*" + i).length > 0; i++)
            addElement(new PerformerProfile(this, file, "*" + i));
    }

    public Instruments getInstruments() {
        return instruments;
    }

    /** Writes the whole list over the users file. */
    public void save() throws IOException {
        // The file is built fresh: profiles removed from the list drop out of it, and the sections
        // are renumbered from *0.
        IniFile file = new IniFile();
        for (int i = 0; i < size(); i++)
            ((PerformerProfile) elementAt(i)).save(file, i);
        file.saveAs(path);
    }
}
