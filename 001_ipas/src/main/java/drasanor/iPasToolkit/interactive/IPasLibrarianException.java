package drasanor.iPasToolkit.interactive;

/**
 * Why a librarian task failed. The error IDs are those of FTPManagerException, plus the two
 * about the student looked up on the roster.
 */
public class IPasLibrarianException extends Exception {
  public static int STUDENTID_NOT_FOUND_ERROR = 0x101;
  public static int INVALID_STUDENT_PASSWORD_ERROR = 0x102;

  private int errorID;

  /**
   * errorID is either an FTPManagerException ID or one of the two roster IDs above.
   */
  public IPasLibrarianException(String message, int errorID) {
    super(message);
    this.errorID = errorID;
  }

  public int getErrorID() {
    return errorID;
  }
}
