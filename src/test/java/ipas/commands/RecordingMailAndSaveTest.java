/*
 * Builds a player folder whose script offers a playlist with E-mail and Save buttons, writes one
 * take's recording into lib/assessments, and runs static step methods in the player by name.
 * mailAndSave sends the take to a GreenMail SMTPS server on loopback, then compares the attachment
 * and a saved copy with the recording byte for byte. askFirst covers a soloist without an address
 * and a file name already taken. restricted runs both commands with no restriction settings passed
 * to license and sees only notices.
 */
package ipas.commands;

import static ipas.PlayerFolder.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import drasanor.pitchRecog.MicrophonePitchTest;
import ipas.PlayerFolder;
import ipas.Theater;
import ipas.commands.components.EMailPanel;
import ipas.commands.components.InfoPanel;
import ipas.commands.components.PlaylistPanel;
import ipas.commands.components.SaveWavePanel;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.performers.PerformerProfile;
import ipas.performers.PerformerProfileEditor;
import ipas.performers.Performers;
import ipas.settings.Settings;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

/**
 * PLAYLIST's buttons lead through script labels to EMAIL and SAVEWAVE: a take is mailed with its
 * recording to a loopback mail server, where the clerk counts it, and saved to a chosen file; with
 * their restrictions on, both commands only show the demonstration notice.
 */
public class RecordingMailAndSaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A take of today: the janitor clears older ones that were not kept. */
    static final String TAKE = Long.toHexString(System.currentTimeMillis()) + ".Ann";

    /** The player's folder with today's take and a script whose playlist leads to EMAIL (this title) and SAVEWAVE. */
    void playlistWithATake(String mailTitle) throws Exception {
        // Both buttons jump to a label whose command is followed by an IF that goes back to TAKES
        // on either branch, so the playlist shows again after each command; the awaits for
        // PlaylistPanel rely on this.
        PlayerFolder.prepare(folder.getRoot(), "SCRIPT=Recordings/ID=0/\n"
            + "TAKES:  PLAYLIST=Your takes/btn1=E-mail:MAIL/btn2=Save:SAVE/\n"
            + "MAIL:   EMAIL=" + mailTitle + "/\n"
            + "        IF=LOGGEDON/True=TAKES/False=TAKES/\n"
            + "SAVE:   SAVEWAVE=/\n"
            + "        IF=LOGGEDON/True=TAKES/False=TAKES/\n");
        new File(folder.getRoot(), "lib/assessments").mkdirs();
        // The take's recording; the mail attachment and the saved copy are later compared with
        // this file byte for byte.
        MicrophonePitchTest.writeTone(new File(folder.getRoot(), "lib/assessments/" + TAKE + ".wav"), 440, 1);
    }

    @Test
    public void takeIsMailedAndSavedFromThePlaylist() throws Exception {
        playlistWithATake("Mail this take");
        // The steps get the saved folder as args[0] and the take's name as args[1].
        PlayerFolder.run(folder.getRoot(), getClass(), "mailAndSave", folder.newFolder("saved").getPath(), TAKE);
    }

    public static void mailAndSave(String[] args) throws Exception {
        // Port 0 leaves the choice of port to the server; the port actually bound is read back for
        // pointServer.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        server.setUser("ipas", "ipas");
        server.start();
        // A relative path, resolved against the working directory the steps run in.
        String take = "lib/assessments/" + args[1] + ".wav";
        // The restricted test passes no settings to license and sees only the demonstration
        // notices; here both restrictions are passed, and the panels open.
        Clerk clerk = license(Settings.EMAIL_RESTRICTION, Settings.SAVE_RESTRICTION);
        clerk.setRegistered();
        clerk.saveChanges();
        pointServer("MAIL", "localhost:" + server.getSmtps().getPort());
        Theater theater = open(PlaylistPanel.class);
        Performers performers = field(theater, "performers");
        PerformerProfile ann = new PerformerProfile(performers.getPerformerList());
        ann.setName("Ann");
        ann.setInstrumentName("Flute");
        ann.setEMail("ann@localhost");
        on(() -> performers.setSoloist(ann));

        click("E-mail");
        EMailPanel mailPanel = await(EMailPanel.class);
        JTextField to = field(mailPanel, "toField");
        JCheckBox recording = field(mailPanel, "recordingCheck");
        // checkSendButton is called after the text and checkbox change, so the Send button's state
        // follows them before it is clicked.
        on(() -> {
            to.setText("teacher@localhost");
            recording.doClick();
            mailPanel.checkSendButton();
        });
        click("Send");
        assertTrue("mail arrived", server.waitForIncomingEmail(30000, 1));
        Crew crew = field(theater, "crew");
        // The clerk keeps its count in the EMail/Count line of the settings, read with 0 as
        // default; waiting for exactly 1 checks that the single send was counted once.
        until("mail counted", () -> crew.getClerk().getSettings().getIntLine("EMail", "Count", 0) == 1);
        MimeMessage mail = server.getReceivedMessages()[0];
        assertEquals("teacher@localhost", mail.getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mail.getContent();
        // Two parts: the second, at index 1, carries the recording under the take's file name.
        assertEquals(2, parts.getCount());
        assertEquals(args[1] + ".wav", parts.getBodyPart(1).getFileName());
        File received = new File(args[0], "received.wav");
        ((MimeBodyPart) parts.getBodyPart(1)).saveFile(received);
        assertArrayEquals(Files.readAllBytes(Paths.get(take)), Files.readAllBytes(received.toPath()));
        server.stop();

        await(PlaylistPanel.class);
        click("Save");
        SaveWavePanel savePanel = await(SaveWavePanel.class);
        JFileChooser chooser = field(savePanel, "fileChooser");
        // The name is given without .wav, while the check below expects copy.wav, so the extension
        // is added on saving.
        File copy = new File(args[0], "copy");
        on(() -> {
            chooser.setSelectedFile(copy);
            chooser.approveSelection();
        });
        await(PlaylistPanel.class);
        assertArrayEquals(Files.readAllBytes(Paths.get(take)),
            Files.readAllBytes(Paths.get(args[0], "copy.wav")));
    }

    /** A performer with no address gives one when asked; a name typed without .wav that is taken asks first. */
    @Test
    public void firstSenderAddressIsShownAndATakenNameAsksFirst() throws Exception {
        playlistWithATake("");
        File saved = folder.newFolder("saved");
        // A one-byte copy.wav already exists, so saving as copy meets a taken name.
        Files.write(new File(saved, "copy.wav").toPath(), new byte[1]);
        PlayerFolder.run(folder.getRoot(), getClass(), "askFirst", saved.getPath());
    }

    public static void askFirst(String[] args) throws Exception {
        license(Settings.EMAIL_RESTRICTION, Settings.SAVE_RESTRICTION);
        Theater theater = open(PlaylistPanel.class);
        Performers performers = field(theater, "performers");
        PerformerProfile ann = new PerformerProfile(performers.getPerformerList());
        ann.setName("Ann");
        ann.setInstrumentName("Flute");
        on(() -> performers.setSoloist(ann));
        click("E-mail");
        // Ann has no e-mail address here, unlike in mailAndSave, so E-mail asks for one first.
        answer("Your email address is required");
        JTextField address = field(await(PerformerProfileEditor.class), "eMailField");
        on(() -> address.setText("ann@localhost"));
        click("OK");
        JTextField from = field(await(EMailPanel.class), "fromField");
        // The address typed in the profile editor becomes the sender shown on the mail panel.
        assertEquals("ann@localhost", from.getText());
        click("Cancel");

        await(PlaylistPanel.class);
        click("Save");
        JFileChooser chooser = field(await(SaveWavePanel.class), "fileChooser");
        // invokeLater returns at once, so this step can go on to answer the overwrite question
        // that approving the name raises.
        javax.swing.SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(new File(args[0], "copy"));
            chooser.approveSelection();
        });
        answer("Okay to overwrite");
    }

    @Test
    public void restrictedCopyOnlyShowsTheNotices() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), "SCRIPT=Recordings/ID=0/\n"
            + "        EMAIL=/\n"
            + "        SAVEWAVE=/\n"
            + "        INFOPAGE=/\n"
            + "CONT=Done.\n");
        PlayerFolder.run(folder.getRoot(), getClass(), "restricted");
    }

    public static void restricted(String[] args) throws Exception {
        license();
        // The first thing the script shows is a dialog, the e-mail notice, rather than a command
        // panel.
        open(javax.swing.JOptionPane.class);
        answer("does not send e-mail");
        answer("does not save recordings");
        await(InfoPanel.class);
        // Neither panel is found once the notices are answered, so the restricted commands opened
        // nothing but their notices.
        assertNull(find(EMailPanel.class));
        assertNull(find(SaveWavePanel.class));
    }
}
