package drasanor.iPasToolkit.interactive;

import drasanor.toolkit.FileUtils;

/**
 * The kinds of files a student sends with a graded assessment, and their names:
 * "<hex attachment ID>.<iPAS ID>.png" (the graph) and ".wav" (the recording), as the
 * sequencer names the takes in lib/assessments and PLAYLIST looks them up.
 */
public class OnlineFileInfo {
  public static int STUDENT_ASSESSMENT_PNG = 1;
  public static int STUDENT_ASSESSMENT_WAV = 2;

  public static String makeAssessmentName(String ipasID, int type, long attachmentID) {
    // Any type other than PNG gives ".wav". Attachment ID 6699 gives "1a2b." plus the iPAS ID as
    // sanatizeFTPDirName gives it, plus ".png".
    return Long.toHexString(attachmentID) + "." + FileUtils.sanatizeFTPDirName(ipasID)
        + (type == STUDENT_ASSESSMENT_PNG ? ".png" : ".wav");
  }
}
