package drasanor.toolkit;

/** FindFileListener receives progress and results of a FindFile search.
 * The result is available through the <code>getStatus()</code> return value of a
 * FindFileEvent object.
 */
public class FindFileListener {
  
	/**
	 * Empty defaults: override only the callbacks needed. All of them run on the search thread.
	 */
	public void findFileCompleted(FindFileEvent e) {}

	public void searching(FindFileEvent e) {
	}
	
	public void found(FindFileEvent e) {
	}
}
