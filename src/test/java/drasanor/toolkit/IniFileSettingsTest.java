/*
 * Writes an INI file by hand and loads it through IniFile. It checks lookup per section regardless
 * of case, the typed getters, the changed flag, saving and reloading new lines, section and key
 * order, and section removal. A second test stores a value with setEncodedLine, checks that it
 * does not appear as plain text, and reads it back after save and load.
 */
package drasanor.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The settings file every part reads: sections, keys, typed and encoded values, save and load. */
public class IniFileSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sectionsKeysAndTypedValuesSurviveSaveAndLoad() throws Exception {
        File file = folder.newFile("settings.ini");
        Files.write(file.toPath(), Arrays.asList("[Main]", "Name=Main value", "Count=7", "",
                "[Other]", "Name=Other value", "Flag=yes"));
        IniFile ini = new IniFile(file.getPath());
        // load must come before any lookup.
        ini.load();
        // Sections and keys match whatever their case; each key is looked up in its own section.
        assertEquals("Main value", ini.getLine("main", "NAME", "none"));
        // Brackets around the section name are accepted too.
        assertEquals("Other value", ini.getLine("[Other]", "Name", "none"));
        assertEquals("none", ini.getLine("Missing", "Name", "none"));
        // Flag exists only in Other, so Main gives the default.
        assertEquals("none", ini.getLine("Main", "Flag", "none"));
        assertEquals(7, ini.getIntLine("Main", "Count", 0));
        assertTrue(ini.getBoolLine("Other", "Flag", false));
        // Loading alone does not mark the file changed; the setters below do.
        assertFalse(ini.isChanged());

        ini.setLine("Main", "Count", "8");
        ini.setColorLine("New", "Colour", new Color(10, 20, 30));
        ini.setStringList("Other", "List", new String[] {"a", "b", "c"});
        assertTrue(ini.isChanged());
        ini.save();

        IniFile again = new IniFile(file.getPath());
        again.load();
        assertEquals(8, again.getIntLine("Main", "Count", 0));
        assertEquals(new Color(10, 20, 30), again.getColorLine("New", "Colour", Color.black));
        assertArrayEquals(new String[] {"a", "b", "c"}, again.getStringList("Other", "List"));
        // The new section follows the sections that were loaded.
        assertArrayEquals(new String[] {"Main", "Other", "New"}, again.getListOfSections());
        // The added key List comes before the keys loaded into Other.
        assertArrayEquals(new String[] {"List", "Name", "Flag"}, again.getSectionList("Other"));

        // Removal acts on the loaded copy in memory; Other keeps its lines.
        again.removeSection("Main");
        assertEquals("none", again.getLine("Main", "Name", "none"));
        assertEquals("Other value", again.getLine("Other", "Name", "none"));
    }

    @Test
    public void encodedLinesHideTheValueAndReadBack() throws Exception {
        File file = folder.newFile("user.ini");
        IniFile ini = new IniFile(file.getPath());
        ini.setEncodedLine("User", "p", "Secret 1");
        String stored = ini.getLine("User", "p", "");
        assertFalse(stored.contains("Secret"));
        // Each character is stored as three, so 8 characters become 24.
        assertEquals(3 * "Secret 1".length(), stored.length());
        ini.save();

        IniFile again = new IniFile(file.getPath());
        again.load();
        assertEquals("Secret 1", again.getEncodedLine("User", "p", ""));
        // A key that was never set gives back the default.
        assertEquals("", again.getEncodedLine("User", "q", ""));
    }
}
