/*
 * Pairs a 3D object with an integer ID and a type, PERFORMER 0 or PROP 1; equals(int) compares
 * only the ID.
 */
package drasanor.py3dtools.perspective;

import com.pelnerel.jazz3d3.Object3d;

public class PerspectiveListItem {
  static short PERFORMER = 0;
  static short PROP = 1;
  short itemType;
  int itemID;
  Object3d object;

  public PerspectiveListItem(int itemID, short itemType, Object3d object) {
    this.itemType = itemType;
    this.itemID = itemID;
    this.object = object;
  }

  public boolean equals(int itemID) {
    return (this.itemID == itemID);
  }
}
