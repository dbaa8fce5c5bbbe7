package drasanor.py3dtools.drill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

/**
 * This class is responsible to handle the synchronization of drill pages with audio.
 */
public class AudioSyncList extends Vector
{
  private Drill drill;
  private int syncIndex = 0;
  private int frameIndex;
  private String audioFileURL = null;

  public AudioSyncList(Drill drill)
  {
     super();
     frameIndex = 0;
     this.drill = drill;
  }

  public AudioSyncList(Drill drill, DataInputStream stream) throws IOException
  {
     this(drill);
     // The four-byte "SYNC" tag must already have been consumed by the caller. The section length
     // that follows it is read here only to skip past it.
     stream.readInt();
     readAudioFileURL(stream);
     int numPages = stream.readShort();
     for(int i=0; i<numPages; i++)
     {
        Double time = new Double(stream.readDouble());
        addElement(time);
     }

  }

  synchronized void readAudioFileURL(DataInputStream stream) throws IOException {
     //  read in audio file URL
     int len = stream.readShort();
     if(len == 0)
        audioFileURL = null;
     else {
        StringBuffer strBuf = new StringBuffer(len);
        for(int j=0; j<len; j++)
           strBuf.append(stream.readChar());
        audioFileURL = strBuf.toString();
     }
  }


  synchronized void writeAudioFileURL(DataOutputStream stream) throws IOException {

     if(audioFileURL == null)
        stream.writeShort(0);
     else {
        int len = audioFileURL.length();
        // The length is written as a short, followed by one two-byte char per character, matching
        // the read loop above.
        stream.writeShort(new Integer(len).shortValue());
        for(int i = 0; i < len; i++)
           stream.writeChar(audioFileURL.charAt(i));
     }
  }

  synchronized void writeData(DataOutputStream stream) throws IOException {
     // The tag comes before the length; the reading constructor expects both in this order before
     // the URL and the times.
     stream.writeBytes("SYNC");
     stream.writeInt(calculateDataLength());

     writeAudioFileURL(stream);

     // The page count is a short, then one double per sync time, in list order.
     stream.writeShort(size());

     for(int i=0; i<size(); i++) {
        stream.writeDouble(timeAt(i));
     }


  }

  private int calculateDataLength() {

     int tot = 4; // the URL's length and the page count, two shorts

     if(audioFileURL != null)
        tot += audioFileURL.length() * 2;

     for(int i=0, len=size(); i<len; i++)
        tot += 8;

     return tot;

  }

  public boolean hasAudioFileURL() {
    if(audioFileURL == null)
      return false;
    return true;
  }

  /**
   * Attemps to set the audioFileURL to point to a valid file.
   */
  private boolean resolveAudioFileURL(String drillPath) {
    // Having no URL counts as success, so validateAudioFileURL still dispatches a change event.
    if(!hasAudioFileURL()) return true;
    // This assumes the URL carries the five-character "file:" prefix that this method itself
    // writes back. A shorter URL throws.
    String originalPath = audioFileURL.substring(5, audioFileURL.length());
    String audioFileName = FileUtils.extractFileName(originalPath);
    String pathFromDrill = null;

    // try to resolve the path from the drill
    if(drillPath != null) {
      pathFromDrill = FileUtils.appendFileName(FileUtils.extractPath(drillPath), audioFileName);
      if(FileUtils.isValid(pathFromDrill)) {
        // yes it works, replace the audio file URL and return
        audioFileURL = "file:"+pathFromDrill;
        return true;
      }
    }

    // try the original path as it is
    if(FileUtils.isValid(originalPath)) {
      return true;
    }

    // try to resolve the path from the audio path in the drill parameters
    String audioFileDirectoryPath = drill.getParams().getPath("Audio", audioFileName);
    if(FileUtils.isValid(audioFileDirectoryPath)) {
      audioFileURL = "file:"+audioFileDirectoryPath;
      return true;
    }

    // try to resolve the path from the drills path in the drill parameters
    String drillFileDirectoryPath = drill.getParams().getPath("Drills", audioFileName);
    if(FileUtils.isValid(drillFileDirectoryPath)) {
      audioFileURL = "file:"+drillFileDirectoryPath;
      return true;
    }

    return false;
  }

  /**
   * Resolves the audioFileURL relatively to the given path.
   */
  public boolean validateAudioFileURL(String drillPath) {

    // try to resolve the given path
    if(resolveAudioFileURL(drillPath)) {
       drill.dispatchAudioFileUrlChanged(this);
       return true;
    }

    return false;
  }

  /**
   * Resets the audio sync list to factory defaults.
   */
  public void reset() {
     clearSync();
     audioFileURL = null;
     drill.dispatchAudioSyncListChanged(this);
     drill.dispatchAudioFileUrlChanged(this);
  }

  /**
   * Removes the current sync table from the audio sync list.
   */
  public void clearSync()    { removeAllElements(); syncIndex = -1; }
  public int numPages()      { return size(); }

  private double timeAt(int index) {
     // An index out of range gives 0.0 rather than throwing. This covers interpolating past the
     // last sync.
     if((index < 0) | (index >= size()))
        return 0.0;

     Double value = (Double)elementAt(index);
     return value.doubleValue();
  }

  public double addAudioSync(double dTime) {
     addElement(new Double(dTime));
     return dTime;
  }

  public double addAudioSync() {
    // This stores the current wall-clock time in milliseconds.
    return addAudioSync(System.currentTimeMillis());
  }

  public double getFirstAudioSync() {
     syncIndex = 0;
     frameIndex = 0;
     return timeAt(0);
  }


  public boolean endOfAudioSync() {
    return syncIndex >= size();
  }


  /**
   * Each count is split into framesPerCount frames, interpolated linearly between neighbouring
   * syncs. For example, with times 1000 and 2000, framesPerCount 4 and frameIndex 1, this gives
   * 1250.
   */
  public double getNextAudioSync() {
     frameIndex += 1;

     if(frameIndex >= drill.framesPerCount){
        frameIndex=0;
        syncIndex++;
        return timeAt(syncIndex);
     }

     double prevTime = timeAt(syncIndex);
     double nextTime = timeAt(syncIndex+1);
     double deltaTime = (nextTime - prevTime) * ((double)frameIndex/(double)drill.framesPerCount);

     return prevTime + deltaTime;
  }


  public int getAudioSyncCount() {
     return syncIndex;
  }

  public String getAudioFileURL() {
     if (audioFileURL == null)
        return "";
     return audioFileURL;
  }

  /**
   * Sets a new audio file URL.
   * @param doClearSync indicates whether or not the sync list should cleared
   */
  public boolean setAudioFileURL(String path, boolean doClearSync) {
    if(doClearSync) clearSync();
    audioFileURL = path;
    drill.dispatchAudioFileUrlChanged(this);
    return true;
  }

  /**
   * Sets a new audio file URL.
   */
  public boolean setAudioFileURL(String path)
  {
    return setAudioFileURL(path, true);
  }

}
