/*
 * Carries one librarian notification to its listeners: the task involved, the ID of the task list
 * it belongs to and, for an abort, the error ID and message the librarian passes in. Each value is
 * fixed at construction and only read afterwards.
 */
package drasanor.iPasToolkit.interactive;

import java.util.EventObject;

/**
 * A task or task list of the librarian started, finished or was aborted (with its error).
 */
public class IPasLibrarianEvent extends EventObject {
  private IPasLibrarianTask task;
  private long taskListID;
  private int errorID;
  private String errorMessage;

  public IPasLibrarianEvent(IPasLibrarian source, IPasLibrarianTask task, long taskListID,
      int errorID, String errorMessage) {
    super(source);
    this.task = task;
    this.taskListID = taskListID;
    this.errorID = errorID;
    this.errorMessage = errorMessage;
  }

  public IPasLibrarianTask getTask() {
    return task;
  }

  public long getTaskID() {
    // The constructor accepts a null task, so the task ID then reads as -1 instead of throwing.
    return task == null ? -1 : task.getTaskID();
  }

  public long getTaskListID() {
    return taskListID;
  }

  public int getErrorID() {
    return errorID;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
