package drasanor.iPasToolkit;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class SoundEffectPlayer
{
  private AudioClip clip;
  private Hashtable effectFiles = new Hashtable();
  private String basePath;

  public SoundEffectPlayer(String soundBankPath)
  {
    basePath = soundBankPath;
    // The sound bank is read once, here; files added later are not picked up.
    loadSoundBank();  // Try standard sound bank file
  }

  private void loadSoundBank()
  {
    try
    {
      URL url;
      // The path is joined by plain concatenation, so basePath must end with a separator for the
      // file to be found.
      url = new URL(
             new StringBuffer().append("file:").append(basePath)
             .append("soundBank.txt").toString());
      InputStream stream = url.openStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      StringBuffer buffer = new StringBuffer();
      String str;

      // Read ASCII file
      while ((str = reader.readLine()) != null)
      {
        // Make sure there is a comment to terminate the line
        str = new StringBuffer().append(str).append("//").toString();

        // Extract effect label
        int pos = str.indexOf(' ');
        // The label is the text before the first space, stored upper-case. A line with no space
        // makes substring throw, and the catch ends loading at that line while keeping the entries
        // read so far.
        String label = str.substring(0, pos).trim().toUpperCase();

        // Extract file name
        int pos2 = str.indexOf("//");
        // The file name runs from the first space to the first "//". The appended "//" guarantees
        // the end marker exists, and a trailing comment is dropped.
        String fileName = str.substring(pos, pos2).trim().toLowerCase();

        // Add this entry to the hashtable
        effectFiles.put(label, fileName);
      }
      stream.close();
    }
    catch (Exception ex)
    {
    }
  }

  public void play(String effectName)
  {
    // Locate file that contains the sound effect
    String fileName = (String)effectFiles.get(effectName.toUpperCase());
    // The lookup is case-insensitive because labels are stored upper-case. Unlisted names are used
    // as file names exactly as given.
    if (fileName != null)
      playFile(new StringBuffer().append(basePath).append(fileName)
                                                        .toString());
    else // If sound effect doesn't have an entry in the sound bank,
         // try to play file with name exact same as found in effect name
      playFile(new StringBuffer().append(basePath)
                                                        .append(effectName).toString());
  }

  public void playFile(String filePath)
  {
    // A null path stops the most recent clip and plays nothing.
    if(filePath == null)
    {
      if(clip != null)
        clip.stop();
      return;
    }


    try
    {
      URL url =
          new URL(new StringBuffer().append("file:")
                      .append(filePath).toString());
      // Only the latest clip is kept, so a null path stops that clip alone.
      clip = Applet.newAudioClip(url);
      clip.play();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
