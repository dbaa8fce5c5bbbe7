/*
 * Prepares a player folder whose startup script names a glossary for the logo and an image for
 * help, copies the Basics lesson's glossary to where that script looks for it, and runs help as
 * the player's steps. The steps check the help image's size, continue, wait for the help window to
 * close, then fire the logo's action and read the glossary table's rows in order.
 */
package ipas.commands;

import static ipas.PlayerFolder.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ipas.PlayerFolder;
import ipas.articles.GlossaryDialog;
import ipas.articles.GlossaryTableModel;
import ipas.articles.HelpDialog;
import ipas.commands.components.InfoPanel;
import ipas.mainPanels.LogoPanel;

/**
 * HELP opens the help window with its image and the script goes on; after LOGO names the shipped
 * glossary, a click on the logo lists its entries.
 */
public class HelpAndGlossaryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void helpShowsItsImageAndTheLogoListsTheGlossary() throws Exception {
        File root = PlayerFolder.prepare(folder.getRoot(), "SCRIPT=Help/ID=0/\n"
            + "        LOGO=Glossary/File=glossary.txt/\n"
            + "        HELP=help.png/\n"
            + "        INFOPAGE=/\n"
            + "CONT=Helped.\n");
        // The startup script's shared files are those of the lib folder.
        File glossary = new File(root, "lib/shared files/glossary/glossary.txt");
        // Files.copy does not create missing folders, so the glossary folder is made first; the
        // temporary root starts empty, so the copy needs no replace option.
        glossary.getParentFile().mkdirs();
        Files.copy(new File(root, "Lessons/Basics/shared files/glossary/glossary.txt").toPath(), glossary.toPath());
        PlayerFolder.run(root, getClass(), "help");
    }

    public static void help(String[] args) throws Exception {
        license();
        open(InfoPanel.class);
        HelpDialog help = await(HelpDialog.class);
        // A width of 320 shows that the image named by HELP was loaded into the dialog, not only
        // that the dialog opened.
        Icon image = ((JLabel) field(help, "imageLabel")).getIcon();
        assertEquals(320, image.getIconWidth());
        click("Continue");
        until("help closed", () -> !help.isShowing());

        LogoPanel logo = find(LogoPanel.class);
        // invokeLater returns at once, so await can go on to watch for the glossary dialog that
        // the action opens.
        javax.swing.SwingUtilities.invokeLater(logo::showLogoAction);
        GlossaryDialog glossary = await(GlossaryDialog.class);
        GlossaryTableModel entries = field(glossary, "tableModel");
        assertEquals(2, entries.getRowCount());
        assertEquals("Scale", entries.getValueAt(0, 0));
        assertEquals("Tempo", entries.getValueAt(1, 0));
    }
}
