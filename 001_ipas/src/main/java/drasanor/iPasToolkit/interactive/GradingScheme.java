package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * How a class is graded: the pitch, attack and release tolerances the teacher may impose, and
 * what late work costs. Written in the .asn file after its header:
 * <pre>
 * boolean useCustomTolerances, int toleranceType, int absPitch, absAttack, absRelease,
 * int relPitch, relAttack, relRelease, boolean canTurnInPastDue,
 * int overduePercentPerDay, int maximumOverduePercent
 * </pre>
 */
public class GradingScheme {
  public static int TOLERANCE_ABSOLUTE = 0;
  public static int TOLERANCE_RELATIVE = 1;

  /**
   * One day in milliseconds: 86,400,000.
   */
  private static long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

  public boolean useCustomTolerances = false;
  public int toleranceType = TOLERANCE_ABSOLUTE;
  public int absPitch, absAttack, absRelease;
  public int relPitch, relAttack, relRelease;
  public boolean canTurnInPastDue = false;
  /** Share of the grade taken off for each day late, in percent. */
  public int overduePercentPerDay = 0;
  /** The most that lateness takes off, in percent of the grade. */
  public int maximumOverduePercent = 0;

  private int gradedCount = 0;
  private int gradeTotal = 0;

  /**
   * Points taken off a grade turned in after the due date: overduePercentPerDay for each whole
   * day late (a part of a day counts as a day), at most maximumOverduePercent, of the grade.
   */
  public int calcOverdueDeduction(long dueDate, long completionDate, int grade) {
    // Work turned in on time or early costs nothing.
    if(completionDate <= dueDate)
      return 0;
    // Days late are rounded up: one millisecond late counts as one day, 25 hours late as two.
    long daysLate = (completionDate - dueDate + MILLIS_PER_DAY - 1) / MILLIS_PER_DAY;
    // The percent is capped: 3 days at 10% gives 30, cut to 25 when the maximum is 25.
    long percent = Math.min(daysLate * overduePercentPerDay, maximumOverduePercent);
    // Integer arithmetic truncates: grade 85 with 25% off loses 2125 / 100 = 21 points.
    return (int) (grade * percent / 100);
  }

  /** Records the grades of the rows that count, for getResultStr. */
  void setResults(int gradedCount, int gradeTotal) {
    this.gradedCount = gradedCount;
    this.gradeTotal = gradeTotal;
  }

  /** The grade average, "average grade is 85% (4 graded assignments)". */
  public String getResultStr() {
    if(gradedCount == 0)
      return "average grade: no assignments graded yet.";
    // The average is rounded to the nearest percent: 341 over 4 grades gives 85.
    return "average grade is " + Math.round((double) gradeTotal / gradedCount) + "% ("
        + gradedCount + " graded assignment" + (gradedCount == 1 ? "" : "s") + ").";
  }

  /**
   * Fields are read in exactly the order writeToAsn writes them; a change to one must be made to
   * the other.
   */
  public void readFromAsnFile(DataInputStream is) throws IOException {
    useCustomTolerances = is.readBoolean();
    toleranceType = is.readInt();
    absPitch = is.readInt();
    absAttack = is.readInt();
    absRelease = is.readInt();
    relPitch = is.readInt();
    relAttack = is.readInt();
    relRelease = is.readInt();
    canTurnInPastDue = is.readBoolean();
    overduePercentPerDay = is.readInt();
    maximumOverduePercent = is.readInt();
  }

  public void writeToAsn(DataOutputStream os) throws IOException {
    os.writeBoolean(useCustomTolerances);
    os.writeInt(toleranceType);
    os.writeInt(absPitch);
    os.writeInt(absAttack);
    os.writeInt(absRelease);
    os.writeInt(relPitch);
    os.writeInt(relAttack);
    os.writeInt(relRelease);
    os.writeBoolean(canTurnInPastDue);
    os.writeInt(overduePercentPerDay);
    os.writeInt(maximumOverduePercent);
  }
}
