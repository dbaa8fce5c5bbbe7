package drasanor.toolkit;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.py3dtools.utils.KeyCode3D;
import py3d.settings.Constants;
import py3d.settings.Settings;

/** The checks that use KeyCodeFactory and MacAddress stay in force. */
public class ToolkitLicenceChecksTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

  /**
   * Three characters from 36 each give 36 × 36 × 36 = 46,656 codes, and every one must be refused.
   */
  @Test public void noTypedActivationCodeIsAccepted() {
    EncryptChecker checker = new EncryptChecker("Lincoln High", "", "");
    // every key a user can type at the end of a code, for a universal N-series code (the key's
    // field starts with a digit, as "-U..." is read as a user field)
    for (int i = 0; i < CHARS.length(); i++)
      for (int j = 0; j < CHARS.length(); j++)
        for (int k = 0; k < CHARS.length(); k++) {
          String code = "N12345-M000-7" + CHARS.charAt(i) + CHARS.charAt(j) + CHARS.charAt(k);
          assertFalse(code, checker.isValid("Lincoln High", code));
        }
    // This is the message left by the last check in the loop.
    assertEquals("Incorrect licensee name or Activation Code.", checker.getValidationErrorMsg());
    // nor the code that the card purchase page builds for itself
    String built = KeyCodeFactory.appendKey("PPT12345"
        + KeyCodeFactory.makeSameComputerParam(EncryptChecker.getActualComputerID())
        + KeyCodeFactory.makeInstallExpirationParam(365));
    // Built with the factory's own key, for this computer, and still refused when checked.
    assertFalse(built, new EncryptChecker("Lincoln High", built, "").isValid());
  }

  @Test public void theVersionKeyTheProgramWritesRoundTrips() throws Exception {
    File dir = tmp.newFolder();
    // the 3D settings write their version fields and key on every start
    Settings ini = new Settings(new File(dir, "settings.txt").getPath(), new File(dir, "init.txt").getPath());
    // Building Settings on an empty folder already writes a version and key that pass.
    assertTrue(KeyCode3D.isVersionValid(ini));

    // A padded version that differs from the constant fails; putting the constant back passes
    // again.
    ini.setLine("Version", "AppPaddedVer", "04.09.02");
    assertFalse(KeyCode3D.isVersionValid(ini));
    ini.setLine("Version", "AppPaddedVer", Constants.APPLICATION_PADDED_VERSION);
    assertTrue(KeyCode3D.isVersionValid(ini));
    // A changed key alone is enough to fail.
    ini.setLine("Version", "Key", "ABC");
    assertFalse(KeyCode3D.isVersionValid(ini));
  }

  @Test public void aRecordedAdapterListIsValidOnlyWhileOneOfItsAddressesIsPresent() {
    String[] now = MacAddress.getMacAddressList();
    // The machine's own list must pass. If it has no adapters, the list is empty and passes as
    // well.
    assertTrue(MacAddress.isMacAddressListValid(now));
    assertFalse(MacAddress.isMacAddressListValid(new String[] {"00-00-5E-00-53-01"}));
    if (now.length > 0) {
      // One present address anywhere in the list is enough, even in last place.
      assertTrue(MacAddress.isMacAddressListValid(new String[] {"00-00-5E-00-53-01", now[now.length - 1]}));
      // Checked only when adapters exist, because an empty list then has nothing to match.
      assertFalse(MacAddress.isMacAddressListValid(new String[0]));
    }
  }
}
