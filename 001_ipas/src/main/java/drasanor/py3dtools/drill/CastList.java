package drasanor.py3dtools.drill;

import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import drasanor.py3dtools.grid.GridMetrics;

public class CastList extends Vector {
  private static int SORT_NONE=0, SORT_BY_PERFORMER_ID=1;
  private static int SORT_BY_NAME=2, SORT_BY_LABEL=3;
  private static int SORT_BY_SYMBOL=4;
  private int sortMode = SORT_NONE;

  public CastList() {
    super();
  }

  public CastList(DataInputStream stream) throws IOException {
    super();
    clear();
    // The section length is skipped; the item count that follows drives the loop.
    stream.readInt();
    int numItems = stream.readShort();
    for(int i=0; i < numItems; i++){
      addCastItem(new CastMember(stream));
    }
    // The list is sorted after loading so that searchByPerformerID can use binary search.
    sortByPerformerID();
  }

  private int dataLength() {
    // This counts the two bytes of the item count, and each member adds its own serialized length.
    int tot = 2;
    int numItems = size();
    for (int i=0; i < numItems; i++) {
      tot += castMemberAt(i).length();
    }
    return tot;
  }

  public void writeData(DataOutputStream stream) throws IOException {
    stream.writeBytes("CAST");
    stream.writeInt(dataLength());
    int numItems = size();
    stream.writeShort(numItems);
    for (int i=0; i < numItems; i++) {
      castMemberAt(i).writeData(stream);
    }
  }

  public CastMember castMemberAt(int index) {
    if((index < 0) | (index >= size()))
      return null;
    return (CastMember) this.elementAt(index);
  }

  public CastMember sameAs(CastMember castMember) {
    return searchByPerformerID(castMember.getPerformerID());
  }

  public void addCastItem(CastMember castMember) {
    add(castMember);
    // Any add may break the order, so lookups fall back to linear search until the next sort.
    sortMode = SORT_NONE;
  }

  public CastMember linearSearch(short performerID) {
    for(int i=0, len=size(); i < len; i++) {
      if(castMemberAt(i).getPerformerID() == performerID)
        return castMemberAt(i);
    }
    return null;
  }

  /**
   * This requires the list to be sorted by performer ID. An empty list skips the loop and returns
   * null.
   */
  public CastMember binarySearch(short performerID) {
    boolean found=false;
    int high=size()-1, low=0;
    int lastSearchIndex = (high+low)>>1;
    while(!found && high>=low) {
      int testValue = castMemberAt(lastSearchIndex).getPerformerID();
      if(performerID == testValue)
        found = true;
      else if(performerID < testValue)
        high = lastSearchIndex - 1;
      else
      low = lastSearchIndex + 1;
      lastSearchIndex = (high+low)>>1;
    }
    return found ? castMemberAt(lastSearchIndex) : null;
  }

  public CastMember searchByPerformerID(short performerID) {
    if(sortMode == SORT_BY_PERFORMER_ID)
      return binarySearch(performerID);
    else
      return linearSearch(performerID);
  }

  /**
   * This is a quicksort with the middle element's value as the pivot. The pivot is captured before
   * swapping, so moving that element does not change it.
   */
  private void sortRangeByPerformerID(int first, int last) {
    int low=first, high=last;
    if(first>=last) return;
    short mid = castMemberAt((first+last)>>1).getPerformerID();
    while(true) {
      while(castMemberAt(low).getPerformerID() < mid) low++;
      while(castMemberAt(high).getPerformerID() > mid) high--;
      if(low <= high) {
        CastMember hold = castMemberAt(low);
        setElementAt(castMemberAt(high), low);
        setElementAt(hold, high);
        low++;
        high--;
      }
      if(low > high) {
         sortRangeByPerformerID(first, high);
         sortRangeByPerformerID(low, last);
         break;
      }
    }
  }

  /**
   * Labels are right-aligned to width 8 with leading spaces. Longer labels are kept whole.
   */
  private StringBuffer paddedLabel(int index) {
    StringBuffer label = new StringBuffer(castMemberAt(index).getLabel());
    for(int i=label.length(); i<8; i++)
      label.insert(0, ' ');
    return label;
  }

  /**
   * Names are left-aligned to width 30 with trailing spaces. Longer names are kept whole.
   */
  private StringBuffer paddedName(int index) {
    StringBuffer name = new StringBuffer(castMemberAt(index).getName());
    for(int i=name.length(); i<30; i++)
      name.append(' ');
    return name;
  }

  private String getLabelName(int index){
    StringBuffer rslt = paddedLabel(index).append(paddedName(index));
    return rslt.toString();
  }

  private String getNameLabel(int index){
    StringBuffer rslt = paddedName(index).append(paddedLabel(index));
    return rslt.toString();
  }

  private char symbolAt(int index) {
    return castMemberAt(index).firstSymbol;
  }

  private String getNameSymbolLabel(int index){
    StringBuffer rslt = paddedName(index);
    rslt.append(symbolAt(index));
    rslt.append(paddedLabel(index));
    return rslt.toString();
  }

  private String getLabelSymbolName(int index){
    StringBuffer rslt = paddedLabel(index);
    rslt.append(symbolAt(index));
    rslt.append(paddedName(index));
    return rslt.toString();
  }

  private String getSymbolLabelName(int index){
    char symbol = symbolAt(index);
    StringBuffer rslt = paddedLabel(index);
    rslt.append(paddedName(index));
    // The symbol is placed first so that it is the leading sort key.
    rslt.insert(0,symbol);
    return rslt.toString();
  }

  /**
   * This uses the same partition scheme as sortRangeByPerformerID, but compares the
   * case-insensitive composite strings.
   */
  private void sortRangeByNameSymbolLabel(int first, int last) {
    int low=first, high=last;
    if(first>=last) return;
    String mid = getNameSymbolLabel((first+last)>>1);
    while(true) {
      while(getNameSymbolLabel(low).compareToIgnoreCase(mid) < 0) low++;
      while(getNameSymbolLabel(high).compareToIgnoreCase(mid) > 0) high--;
      if(low <= high) {
        CastMember hold = castMemberAt(low);
        setElementAt(castMemberAt(high), low);
        setElementAt(hold, high);
        low++;
        high--;
      }
      if(low > high) {
        sortRangeByNameSymbolLabel(first, high);
        sortRangeByNameSymbolLabel(low, last);
        break;
      }
    }
  }

  private void sortRangeByLabelSymbolName(int first, int last) {
    int low=first, high=last;
    if(first>=last) return;
    String mid = getLabelSymbolName((first+last)>>1);
    while(true) {
      while(getLabelSymbolName(low).compareToIgnoreCase(mid) < 0) low++;
      while(getLabelSymbolName(high).compareToIgnoreCase(mid) > 0) high--;
      if(low <= high) {
        CastMember hold = castMemberAt(low);
        setElementAt(castMemberAt(high), low);
        setElementAt(hold, high);
        low++;
        high--;
      }
      if(low > high) {
        sortRangeByLabelSymbolName(first, high);
        sortRangeByLabelSymbolName(low, last);
        break;
      }
    }
  }

  private void sortRangeBySymbolLabelName(int first, int last) {
    int low=first, high=last;
    if(first>=last) return;
    String mid = getSymbolLabelName((first+last)>>1);
    while(true) {
      while(getSymbolLabelName(low).compareToIgnoreCase(mid) < 0) low++;
      while(getSymbolLabelName(high).compareToIgnoreCase(mid) > 0) high--;
      if(low <= high) {
        CastMember hold = castMemberAt(low);
        setElementAt(castMemberAt(high), low);
        setElementAt(hold, high);
        low++;
        high--;
      }
      if(low > high) {
        sortRangeBySymbolLabelName(first, high);
        sortRangeBySymbolLabelName(low, last);
        break;
      }
    }
  }

  public void sortByPerformerID() {
    sortRangeByPerformerID(0, size()-1);
    sortMode = SORT_BY_PERFORMER_ID;
  }

  public void sortByNameSymbolLabel() {
    sortRangeByNameSymbolLabel(0, size()-1);
    sortMode = SORT_BY_NAME;
  }

  public void sortByLabelSymbolName() {
    sortRangeByLabelSymbolName(0, size()-1);
    sortMode = SORT_BY_LABEL;
  }

  public void sortBySymbolLabelName() {
    sortRangeBySymbolLabelName(0, size()-1);
    sortMode = SORT_BY_SYMBOL;
  }

  /**
   * This function merge the current cast list with another cast list passed in
   * parameters.
   * @param castList the second cast list
   */
  public void merge(CastList castList) {

    // walk through the cast list to be merged into this one
    for(int i=0, len=castList.size(); i<len; i++) {
      CastMember newCastItem = castList.castMemberAt(i);
      CastMember foundCastItem = sameAs(newCastItem);

      if(foundCastItem == null) {

        // if the cast member was not found, add it
        addCastItem(newCastItem);

      } else {

        // if the cast member was found in the list, copy the information
        // from the source rather than duplicating the source cast member
        foundCastItem.copyInformation(newCastItem);
      }
    }

    // Adding members leaves the list unsorted, so the ID order is restored here for binary search.
    sortByPerformerID();        // restore sort order by performer ID
  }

  public void paintByPerformer(Graphics g, GridMetrics metrics, Performer performer, int frame) {
    CastMember castMember = searchByPerformerID(performer.getPerformerID());
    if(castMember != null){
      castMember.paint(g, metrics, performer, frame);
    }
  }

  public void printByPerformer(Graphics g, GridMetrics metrics, Performer performer) {
    CastMember castMember = searchByPerformerID(performer.getPerformerID());
    if(castMember != null) {
      castMember.print(g, metrics, performer);
    }
  }

  public CastMember findFirstByLabel(String label) {
    for(int i=0; i < size(); i++) {
      String testLabel = castMemberAt(i).getLabel();
      if(testLabel == null) continue;
      // This is an exact, case-insensitive match. Members without a label are skipped.
      if(label.compareToIgnoreCase(testLabel) == 0) {
        return castMemberAt(i);
      }
    }
    return null;
  }

  public CastMember[] findAllByLabel(String label) {
    Vector list = new Vector();
    // This is a case-insensitive prefix match on the label.
    label = label.toUpperCase();
    for(int i=0; i < size(); i++) {
      CastMember castItem = castMemberAt(i);
      String testLabel = castMemberAt(i).getLabel().toUpperCase();
      if(testLabel.startsWith(label))
        list.addElement(castItem);
    }
    CastMember rslt[] = new CastMember[list.size()];
    list.copyInto(rslt);
    return rslt;
  }

  public CastMember findFirstByName(String name) {
    name = name.toUpperCase();
    for(int i=0; i < size(); i++) {
      String testName = castMemberAt(i).getName();
      if(testName == null) continue;
      // This is a case-insensitive prefix match, unlike the exact match in findFirstByLabel.
      if(testName.toUpperCase().startsWith(name)) {
        return castMemberAt(i);
      }
    }
    return null;
  }

  public CastMember[] findAllByName(String name) {
    Vector list = new Vector();
    if(name != null) {
      name = name.toUpperCase();
      for(int i=0; i < size(); i++) {
        CastMember castItem = castMemberAt(i);
        String testName = castItem.getName().toUpperCase();
        if(testName.startsWith(name))
          list.addElement(castItem);
      }
    }
    CastMember rslt[] = new CastMember[list.size()];
    list.copyInto(rslt);
    return rslt;
  }

  public CastMember findFirstBySymbolLabel(char symbol, String label) {
    for(int i=0; i < size(); i++) {
      CastMember castMember = castMemberAt(i);
      String testLabel = castMember.getLabel();
      char testSymbol = castMember.firstSymbol;
      if(testLabel == null) continue;
      if((label.equalsIgnoreCase(testLabel)) && (testSymbol == symbol)) {
        return castMember;
      }
    }
    return null;
  }

  /**
   * A member matches when more than half as many of its two-character windows as its name length
   * occur anywhere in the query. For example, the name "ANN" has the windows "AN" and "NN". Both
   * occur in the query "ANNE", so there are 2 hits, and 2*2 > 3 counts as a match. Names of one
   * character have no windows and never match.
   */
  public CastMember[] findApproximatesByName(String name){

    Vector list = new Vector();
    if(name != null) {
      name = name.toUpperCase();

      // walk through the list of all cast members
      for(int i=0; i < size(); i++) {

        // get cast member at current index
        CastMember castItem = castMemberAt(i);

        // get cast member name from current cast item
        String testName = castItem.getName().toUpperCase();

        // intialize the partial match counter
        int hit = 0;

        // walk through the partial match against current item
        for(int j=0; j<testName.length()-1; j++) {

          // get a substring of 2 characters preposition j
          String twoChars = testName.substring(j, j+2);

          // check to see if the substring is in name
          int pos = name.indexOf(twoChars);

          // if found, increment partial match counter
          if(pos != -1)
            hit++;
        }

        // verify if the current item has more than 50% match
        if(hit * 2 > testName.length())
          list.addElement(castItem);
      }
    }

    CastMember rslt[] = new CastMember[list.size()];
    list.copyInto(rslt);
    return rslt;
  }

  public void setupFirstSymbols(Drill drill) {
    // Sorting by ID first makes the list ready for binary search, as well as for the walk below.
    sortByPerformerID();           // best preparation for processing all cast items
    for(int castIndex=0; castIndex < size(); castIndex++) {
      CastMember castMember = castMemberAt(castIndex);
      // Each member's symbol is recomputed from the drill, replacing any value read earlier.
      castMember.firstSymbol = drill.findFirstSymbol(castMember.getPerformerID());
    }
  }

  /**
   * findBestMatch() is used to choose the best matching cast item.
   * It searches thru this cast for the best match for the new CastMember and
   * the performer name.
   */
  public CastMember findBestMatch(CastMember matchingCastMember, String loginName) {


    // if found in this own's cast take this one
    if(indexOf(matchingCastMember) != -1)
       return matchingCastMember;

    // if the item with the same performer ID has the same name, return it
    CastMember memberID = searchByPerformerID(matchingCastMember.getPerformerID());
    if(memberID != null && memberID.getName().equalsIgnoreCase(matchingCastMember.getName()))
       return memberID;

    // if cast member exists with the same login name, take it
    if(memberID != null && loginName != null && memberID.getName().equalsIgnoreCase(loginName))
      return memberID;

    // if matching one has the same label and first symbol, return the item
    if(memberID != null && memberID.getLabel().equalsIgnoreCase(matchingCastMember.getLabel()) &&
       memberID.firstSymbol == matchingCastMember.firstSymbol)
       return memberID;

    // if matching one has the same label, return the item
    if(memberID != null && memberID.getLabel().equalsIgnoreCase(matchingCastMember.getLabel()))
       return memberID;

    CastMember members[];

    // find using the matching member's name
    members = findApproximatesByName(matchingCastMember.getName());
    // Each pass over the candidates narrows by ID first, then label and symbol, then label alone.
    // A lone candidate is taken only if none of these matched.
    int i;

    // first try performer ID on the approximate names
    for(i = 0; i < members.length; i++)
       if(matchingCastMember.getPerformerID() == members[i].getPerformerID())
          return members[i];

    // then try the label and first smbol on the approximate names
    for(i = 0; i < members.length; i++)
       if(matchingCastMember.getLabel().equalsIgnoreCase(members[i].getLabel()) &
          matchingCastMember.firstSymbol == members[i].firstSymbol)
          return members[i];

    // try the label on the approximate names
    for(i = 0; i < members.length; i++)
       if(matchingCastMember.getLabel().equalsIgnoreCase(members[i].getLabel()))
          return members[i];

    // nothing was found, if only one found take it
    if(members.length == 1)
       return members[0];

    // if nothing has been found and if login name is provided, find again
    // using the login name
    if(loginName != null){
      // The login name is a second source for approximate matching, and it is used only when the
      // member's own name gave no result.
      members = findApproximatesByName(loginName);

      // try the performer ID on the approximate names
      for(i = 0; i < members.length; i++)
        if(matchingCastMember.getPerformerID() == members[i].getPerformerID())
           return members[i];

      // try the label and symbol on the approximate names
      for(i = 0; i < members.length; i++)
         if(matchingCastMember.getLabel().equalsIgnoreCase(members[i].getLabel()) &
            matchingCastMember.firstSymbol == members[i].firstSymbol)
            return members[i];

      // try the label on the approximate names
      for(i = 0; i < members.length; i++)
         if(matchingCastMember.getLabel().equalsIgnoreCase(members[i].getLabel()))
            return members[i];

      // again, if only one match take it
      if(members.length == 1)
         return members[0];
    }

    // no match found
    return null;
   }

}
