/*
 * Writes small key=value files into a per-test temporary folder and loads them as a
 * MusicInstrument or a ParameterReader. The tests check the typed getters and the fall back to the
 * caller's default when a key is absent or its value has the wrong type. They also check that keys
 * are case-insensitive, and that exceptions are thrown for missing required keys, bad values and a
 * file that does not exist.
 */
package drasanor.toolkit;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pyMusicTools.MusicConstants;
import drasanor.pyMusicTools.MusicInstrument;

/** Instrument files and the pitch-recognition settings are read through ParameterReader. */
public class ToolkitParameterReaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Bytes are written as ISO-8859-1. The name must be new within the test's folder, since
   * TemporaryFolder.newFile throws for an existing file.
   */
  private File write(String name, String text) throws Exception {
    File file = tmp.newFile(name);
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
    return file;
  }

  @Test public void anInstrumentFileGivesTypedValuesAndDefaults() throws Exception {
    // "List = 2" has spaces around the equals sign and still reads as list order 2.
    File ist = write("trumpet.ist",
        "# trumpet\nName=Trumpet\nGenMidiName=Trumpet\nKey=Bb\nScore=3\nList = 2\n"
        + "LocationHelp=Valves\nClef=Treble\nBias=Flat\nAttackFactor=1.5\n"
        + "PD_UseGainAdjust=4\nPD_CheckBounds=no\nPD_MaximaWindow=wide\n");
    MusicInstrument inst = new MusicInstrument(ist.toURI().toURL());
    assertEquals("Trumpet", inst.getName());
    assertEquals(MusicInstrument.INST_KEY_Bb, inst.getInstKey());
    assertEquals(2, inst.getListOrder());
    assertEquals(MusicConstants.BIAS_FLAT, inst.getBias());
    // the instrument's own values win over the settings' values; missing or bad ones fall back
    assertEquals(4, inst.getIntValue("PD_UseGainAdjust", 9));
    // Worked cases: PD_UseGainAdjust=4 beats the default 9; "wide" is not a number, so 9 comes
    // back; the absent PD_LowFreqClip gives 7. Likewise, "no" reads false and the absent
    // PD_Compression gives true.
    assertEquals(9, inst.getIntValue("PD_MaximaWindow", 9));
    assertEquals(7, inst.getIntValue("PD_LowFreqClip", 7));
    assertFalse(inst.getBooleanValue("PD_CheckBounds", true));
    assertTrue(inst.getBooleanValue("PD_Compression", true));
  }

  @Test public void anInstrumentFileWithoutItsRequiredKeysIsRefused() throws Exception {
    File ist = write("broken.ist", "GenMidiName=Flute\n");
    try {
      new MusicInstrument(ist.toURI().toURL());
      fail("an instrument without a Name must not load");
    }
    catch (Exception ex) {
      assertTrue(ex.getMessage().indexOf("Name") != -1);
    }
  }

  @Test public void requiredValuesThrowWhenMissingOrNotOfTheirType() throws Exception {
    ParameterReader reader = new ParameterReader(write("pitch.txt",
        "PD_MaxSampleBuffers=64\nPD_FilterOvertones=TRUE\nPD_CheckBounds=maybe\n").getPath(), null);
    // The lowercase key still finds PD_MaxSampleBuffers, and "TRUE" reads as true.
    assertEquals(64, reader.getIntValue("pd_maxsamplebuffers"));
    assertTrue(reader.getBooleanValue("PD_FilterOvertones"));
    // Getters without a default throw instead: for an absent key, and for "maybe" read as a
    // boolean. The constructor throws for a file that does not exist.
    try { reader.getIntValue("PD_CorrBandWidth"); fail(); } catch (Exception expected) {}
    try { reader.getBooleanValue("PD_CheckBounds"); fail(); } catch (Exception expected) {}
    try { new ParameterReader(tmp.getRoot().getPath() + "/none.txt", null); fail(); } catch (Exception expected) {}
  }
}
