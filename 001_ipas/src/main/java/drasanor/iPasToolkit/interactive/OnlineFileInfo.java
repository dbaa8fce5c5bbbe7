package drasanor.iPasToolkit.interactive;

/**
 * The kinds of files a student sends with a graded assessment, and their names:
 * "<hex attachment ID>.<iPAS ID>.png" (the graph) and ".wav" (the recording), as the
 * assessment files in lib/assessments are named.
 */
public class OnlineFileInfo {
  public static int STUDENT_ASSESSMENT_PNG = 1;
  public static int STUDENT_ASSESSMENT_WAV = 2;

  public static String makeAssessmentName(String ipasID, int type, long attachmentID) {
    return Long.toHexString(attachmentID) + "." + ipasID.toLowerCase()
        + (type == STUDENT_ASSESSMENT_PNG ? ".png" : ".wav");
  }
}
