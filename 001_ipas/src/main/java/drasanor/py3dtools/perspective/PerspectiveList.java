/*
 * Keeps performers and props, each wrapped with its 3D object, in a Vector and mirrors every add
 * and delete into the shared PerspectiveWorld. Props are stored under their ID plus an offset, so
 * both kinds share one ID space and one search. Lookups scan linearly until sortByID has run, then
 * use binary search; the add methods clear the sorted flag. An optional red spotlight quad lives
 * only in the world, not in the list, and is handled only when the world manages the highlighted
 * performer.
 */
package drasanor.py3dtools.perspective;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.RenderOutline;
import com.pelnerel.jazz3d3.primitive.Quad3d;

import java.util.Vector;

/**
 * This class maintains a list of PerspectiveListItems that can be sorted by their id. It inherits the addElement
 * method from Vector for adding items to the bottom.
 *
 * @see drasanor.py3dtools.perspective.PerspectiveListItem
 * @see java.util.Vector
 */

public class PerspectiveList extends Vector {
  /**
   * For example, prop 5 is stored as 5 + 32767 = 32772. This keeps props apart from performer IDs
   * below 32767.
   */
  static int PROP_ID_OFFSET = Short.MAX_VALUE;
  private PerspectiveWorld world;
  /**
   * Only appends break the order; the removal methods delete elements without reordering the rest,
   * so they leave the flag as it is.
   */
  private boolean sorted = false;
  private Quad3d spotlight = null;
  /**
   * A value of -1 means that no spotlight object is in the world.
   */
  private int spotlightID = -1;

  private double spareX;
  private double spareY;

  public PerspectiveList(PerspectiveWorld world) {
    super();
    this.world = world;
  }

  /**
   * Duplicate IDs are not checked; with duplicates, a lookup returns whichever match it reaches
   * first.
   */
  public void addPerformer(int performerID, Object3d object3d) {
    addElement(new PerspectiveListItem(performerID, PerspectiveListItem.PERFORMER, object3d));
    world.addObject(object3d);
    sorted = false;
  }

  public void addProp(int propID, Object3d object3d) {
    addElement(new PerspectiveListItem(propID + PROP_ID_OFFSET, PerspectiveListItem.PROP, object3d));
    world.addObject(object3d);
    sorted = false;
  }

  public void addSpotlightPerformer(double x, double y, double z) {
    if (!world.isManagingHighlightedPerformer()) {
      return;
    }
    spotlight = new Quad3d(x, y, z);
    // The zero z-scale flattens the quad.
    spotlight.scaleObject(0.075, 0.075, 0.0);
    ((RenderOutline) spotlight.getRenderer()).setPenColour(255, 0, 0);
    // The ID returned by the world is kept because deleting from the world needs it.
    spotlightID = world.addObject(spotlight);
  }

  public void removeSpotlightPerformer() {
    if (spotlight == null) {
      return;
    }
    if (spotlightID != -1) {
      world.deleteObject(spotlightID);
    }
    spotlightID = -1;
    spotlight = null;
  }

  public PerspectiveListItem getPerspectiveListItemAt(int index) {
    return (PerspectiveListItem) elementAt(index);
  }

  public void removeAllProps() {
    PerspectiveListItem item;
    int len = size();

    // The loop walks backwards so that removeElementAt does not shift entries that have not been
    // visited yet.
    for (int i = len - 1; i >= 0; i--) {
      item = getPerspectiveListItemAt(i);
      if (item.itemType == PerspectiveListItem.PROP) {
        world.deleteObject(item.object.getID());
        removeElementAt(i);
      }
    }
  }

  /**
   * The spotlight is removed from the world as well, unlike in removeAllProps.
   */
  public void removeAll() {
    int len = size();
    for (int i = 0; i < len; i++) {
      world.deleteObject(getPerspectiveListItemAt(i).object.getID());
    }
    removeAllElements();
    if (spotlightID != -1) {
      world.deleteObject(spotlightID);
      spotlightID = -1;
      spotlight = null;
    }
    sorted = false;
  }

  public void removeInvisible() {
    int len = size();
    for (int i = len - 1; i >= 0; i--) {
      Object3d object = getPerspectiveListItemAt(i).object;
      if (!object.getVisible()) {
        world.deleteObject(object.getID());
        removeElementAt(i);
      }
    }
  }

  public void setVisible(boolean visible) {
    int len = size();
    for (int i = 0; i < len; i++) {
      getPerspectiveListItemAt(i).object.setVisible(visible);
    }
  }

  /**
   * Returns null and moves nothing when no item has this ID.
   */
  public Object3d movePerformer(int performerID, double x, double y, double z) {
    Object3d item = findPerformer(performerID);
    if (item != null) {
      item.setPosition(x, y, z);
    }
    return item;
  }

  public Object3d moveProp(int propID, double x, double y, double z) {
    return movePerformer(propID + PROP_ID_OFFSET, x, y, z);
  }

  public void moveSpotlightPerformer(double x, double y, double z) {
    if (!world.isManagingHighlightedPerformer()) {
      return;
    }

    // The spotlight is created on its first move.
    if (spotlight == null) {
      addSpotlightPerformer(x, y, z);
    }
    spotlight.setPosition(x, y, z);
  }

  /*
   * Quicksort on item.itemID
   */
  private void quickSort(int first, int last) {
    int low = first;
    int high = last;

    if (first >= last) {
      return;
    }

    int midID = getPerspectiveListItemAt((first + last) >> 1).itemID;

    while (true) {
      while (getPerspectiveListItemAt(low).itemID < midID) {
        low++;
      }

      while (getPerspectiveListItemAt(high).itemID > midID) {
        high--;
      }

      if (low <= high) {
        PerspectiveListItem hold = getPerspectiveListItemAt(low);
        setElementAt(getPerspectiveListItemAt(high), low);
        setElementAt(hold, high);
        low++;
        high--;
      }

      if (low > high) {
        break;
      }
    }

    quickSort(first, high);
    quickSort(low, last);
  }

  /*
   * Sort the list by itemID
   */
  public void sortByID() {
    // On an empty list the call becomes quickSort(0, -1), which returns at once.
    if (!sorted) {
      quickSort(0, size() - 1);
    }
    sorted = true;
  }

  private Object3d findByIdLinear(int itemID) {
    int len = size();
    for (int i = 0; i < len; i++) {
      PerspectiveListItem item = getPerspectiveListItemAt(i);
      // This calls the equals(int) overload, which compares only itemID, not Object.equals.
      if (item.equals(itemID)) {
        return item.object;
      }
    }
    return null;
  }

  public Object3d findProp(int testID) {
    return findPerformer(testID + PROP_ID_OFFSET);
  }

  /*
   * Standard binary search when the list is sorted, linear search otherwise.
   */
  public Object3d findPerformer(int testID) {
    if (!sorted) {
      return findByIdLinear(testID);
    }

    boolean found = false;
    int testValue;
    int high = size() - 1;
    int low = 0;
    int lastSearchIndex = (high + low) >> 1;

    while (!found && high >= low) {
      testValue = getPerspectiveListItemAt(lastSearchIndex).itemID;
      if (testID == testValue) {
        found = true;
      } else if (testID < testValue) {
        high = lastSearchIndex - 1;
      } else {
        low = lastSearchIndex + 1;
      }
      lastSearchIndex = (high + low) >> 1;
    }

    return (found) ? getPerspectiveListItemAt(lastSearchIndex).object : null;
  }
}
