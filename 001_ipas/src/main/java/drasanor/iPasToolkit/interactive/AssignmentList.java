package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The lessons a class is assigned, as listed in the .asn file: a short count, then for each a
 * long lesson ID and a UTF title.
 */
public class AssignmentList extends Vector {

  /** One assigned lesson. */
  public static class Item {
    public long lessonID;
    public String title;

    public Item(long lessonID, String title) {
      this.lessonID = lessonID;
      this.title = title;
    }
  }

  public void readFromAsnFile(DataInputStream is) throws IOException {
    // Reading replaces the list rather than adding to it.
    removeAllElements();
    // The count is a signed short, so the format holds at most 32767 lessons.
    int count = is.readShort();
    for(int i=0;i<count;i++) {
      long id = is.readLong();
      addElement(new Item(id, is.readUTF()));
    }
  }

  public void writeToAsn(DataOutputStream os) throws IOException {
    // writeShort keeps only the low 16 bits of the size. Fields go in the order readFromAsnFile
    // reads them.
    os.writeShort(size());
    for(int i=0;i<size();i++) {
      Item item = (Item) elementAt(i);
      os.writeLong(item.lessonID);
      os.writeUTF(item.title);
    }
  }
}
