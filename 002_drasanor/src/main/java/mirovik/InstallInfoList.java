/*
 * Vector whose elements are InstallInfo objects, with a typed accessor for reading them.
 */
package mirovik;

import java.util.Vector;

public class InstallInfoList extends Vector {

  public InstallInfoList() {
  }

  public InstallInfo installInfoAt(int index) {
    // Throws ClassCastException if a non-InstallInfo element was added.
    return (InstallInfo) elementAt(index);
  }
}
