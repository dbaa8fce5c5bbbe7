/*
 * Prepares a player folder whose script runs REGISTER with the Required option. In the player, the
 * steps fill the clerk's registration fields, point the mail server setting at a GreenMail SMTPS
 * server on loopback and open the registration panel. Clicking the mail button must deliver one
 * message to the demo registration address containing the form, and the settings file must then
 * mark the copy registered.
 */
package ipas.commands;

import static ipas.PlayerFolder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ipas.Constants;
import ipas.PlayerFolder;
import ipas.commands.components.InfoPanel;
import ipas.commands.components.RegistrationPanel;
import ipas.crew.Clerk;
import ipas.settings.Settings;
import jakarta.mail.internet.MimeMessage;

/**
 * REGISTER shows the registration form in its dialog; Register mails it to a loopback mail server,
 * the sent mail marks the copy registered in the settings, and the dialog closes.
 */
public class RegisterCommandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registrationIsMailedAndMarksTheCopyRegistered() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), "SCRIPT=Register/ID=0/\n"
            + "        REGISTER=/Required/\n"
            + "        INFOPAGE=/\n"
            + "CONT=Registered.\n");
        PlayerFolder.run(folder.getRoot(), getClass(), "register");
    }

    public static void register(String[] args) throws Exception {
        // Port 0 lets the server pick the port; getSmtps().getPort() reads back the one bound.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        server.setUser("ipas", "ipas");
        server.start();
        Clerk clerk = license();
        String[][] form = { { "Name", "Ann Lee" }, { "Address", "1 Main St" }, { "City", "Springfield" },
            { "State", "IL" }, { "ZIP", "62701" }, { "Phone", "555 0100" }, { "EMail", "ann@localhost" } };
        for (String[] line : form)
            clerk.setRegistrationField(line[0], line[1]);
        // The form is saved before the panel opens, and the copy starts unregistered, as checked
        // below.
        clerk.saveChanges();
        pointServer("MAIL", "localhost:" + server.getSmtps().getPort());
        assertFalse(clerk.isRegistered());

        open(RegistrationPanel.class);
        // With the script's Required option, Register Later is disabled.
        assertFalse(button("Register Later").isEnabled());
        click("eMail My Registration");
        assertTrue("mail arrived", server.waitForIncomingEmail(30000, 1));
        MimeMessage mail = server.getReceivedMessages()[0];
        assertEquals(Constants.PYGRAPHICS_DEMO_REG_EMAIL, mail.getAllRecipients()[0].toString());
        // The whole message, used as the failure text, must hold the Name line built from the
        // form.
        assertTrue(GreenMailUtil.getWholeMessage(mail), GreenMailUtil.getWholeMessage(mail).contains("Name: Ann Lee"));
        await(InfoPanel.class);
        // A new Clerk reads the settings file again, so this checks what was written there rather
        // than the clerk in memory.
        assertTrue(new Clerk(new Settings(Constants.APPLICATION_SETTINGS_PATH)).isRegistered());
        server.stop();
    }
}
