package drasanor.iPasToolkit.interactive;

import java.util.EventListener;

/**
 * Receives the events of an IPasLibrarian, on the Swing event thread.
 */
public interface IPasLibrarianListener extends EventListener {
  /**
   * Handlers run on the Swing event thread, so they may touch components but must not block.
   */
  void taskStarted(IPasLibrarianEvent e);
  void taskFinished(IPasLibrarianEvent e);
  void taskListFinished(IPasLibrarianEvent e);
  void taskListAborted(IPasLibrarianEvent e);
}
