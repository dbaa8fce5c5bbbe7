package drasanor.toolkit;

import static org.junit.Assert.*;

import org.junit.Test;

import drasanor.py3dtools.utils.KeyCode3D;

/** The checks that use KeyCodeFactory and MacAddress stay in force. */
public class ToolkitLicenceChecksTest {

  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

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
    assertEquals("Incorrect licensee name or Activation Code.", checker.getValidationErrorMsg());
    // nor the code that the card purchase page builds for itself
    String built = KeyCodeFactory.appendKey("PPT12345"
        + KeyCodeFactory.makeSameComputerParam(EncryptChecker.getActualComputerID())
        + KeyCodeFactory.makeInstallExpirationParam(365));
    assertFalse(built, new EncryptChecker("Lincoln High", built, "").isValid());
  }

  @Test public void theVersionKeyTheProgramWritesRoundTrips() {
    IniFile ini = new IniFile();
    ini.setIntLine("Version", "AppMajor", 4);
    ini.setIntLine("Version", "AppMinor", 1);
    ini.setIntLine("Version", "AppMinorMinor", 2);
    ini.setLine("Version", "AppPaddedVer", "04.01.02");
    // written as py3d.settings.Settings.writeVersionSettings writes it
    ini.setLine("Version", "Key",
        KeyCodeFactory.makeKey(KeyCodeFactory.charSum("04.01.02") + 4 + 1 + 2).substring(1));
    assertTrue(KeyCode3D.isVersionValid(ini));

    ini.setLine("Version", "AppPaddedVer", "04.09.02");
    assertFalse(KeyCode3D.isVersionValid(ini));
    ini.setLine("Version", "AppPaddedVer", "04.01.02");
    ini.setLine("Version", "Key", "ABC");
    assertFalse(KeyCode3D.isVersionValid(ini));
  }

  @Test public void aRecordedAdapterListIsValidOnlyWhileOneOfItsAddressesIsPresent() {
    String[] now = MacAddress.getMacAddressList();
    assertTrue(MacAddress.isMacAddressListValid(now));
    assertFalse(MacAddress.isMacAddressListValid(new String[] {"00-00-5E-00-53-01"}));
    if (now.length > 0) {
      assertTrue(MacAddress.isMacAddressListValid(new String[] {"00-00-5E-00-53-01", now[now.length - 1]}));
      assertFalse(MacAddress.isMacAddressListValid(new String[0]));
    }
  }
}
