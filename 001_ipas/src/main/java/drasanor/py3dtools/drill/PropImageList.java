package drasanor.py3dtools.drill;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import drasanor.toolkit.FileUtils;

/**
 * Image paths shared by image props, which refer to them by index. Slots whose used flag is false
 * may be reused, so indexes stay stable.
 */
public class PropImageList extends Vector
{
  Drill drill;
  Frame frame;

  class PropImageItem
  {
    boolean used         = false;
    String  path;
    Image   image        = null;

    PropImageItem()
    {
      path  = null;
      image = null;
    }
    
    PropImageItem( String filePath, Frame aFrame )
    {
      this.loadImage( filePath, aFrame );
      used = true;
    }

    PropImageItem( DataInputStream stream ) throws IOException
    {
      // The constructor reads only the path; the image is loaded later by loadImages.
      path = drill.readString( stream );
      used = true;
    }

    synchronized void writeData( DataOutputStream stream ) throws IOException
    {
      drill.writeString( stream, path );  // Tells drill what string to write out.
    }

    int getStreamLength()
    {
      return drill.getStringStreamLength( path );
    }

    boolean sameImageAs( String aPath )
    {
      if( used == false ) return false;
      // Paths compare without regard to case, and an unused slot never matches.
      return aPath.compareToIgnoreCase(path)==0;
    }

    void flush()
    {
      if( image != null )
        image.flush();
      image = null;
      used  = false;
    }

    boolean loadImage(Frame aFrame)
    {
      if( path == null ) return false; //sanity check
      if( image != null )
        image.flush();

      image = null;
      MediaTracker mediaTracker = new MediaTracker( aFrame );
      image = aFrame.getToolkit().createImage(path);

      mediaTracker.addImage( image, 0 );
      boolean soFarSoGood = true;

      try
      {
        // Blocks until the toolkit finishes or fails to load the image.
        mediaTracker.waitForID( 0 );

        // if "error" we did not get requested image
        if( mediaTracker.isErrorID( 0 ) )
          soFarSoGood = false;
      }
      catch( Exception e )
      {
        soFarSoGood = false;
      }

      // Removed from the tracker in every case so the tracker holds no reference to it.
      mediaTracker.removeImage( image );

      // if path was truly invalid or file not valid for graphics purposes
      if( soFarSoGood == false )
      {
        image.flush();
        image = null;
      }

      return image != null;
    }

    boolean loadImage( String aPath, Frame aFrame)
    {
      path = aPath;
      return loadImage( aFrame );
    }
    
    /* 
     * Image not found at its path, try some other places: the drill file's
     * folder, the stored path, the Props folder and the folder of the last
     * image the user looked up.
     * 
     * Returns <code>true</code> if an image was loaded. On failure the
     * stored path is kept unchanged.
     */
    boolean smartLoadImage( String drillFile, String lastLookup, Frame aFrame) 
    {
        // Each failed attempt overwrites path, so the original is kept to try and to restore.
        String keepPath   = path;
        String imagename  = FileUtils.extractFileName( keepPath );
        
        //If new path valid and works don't do anything else
        if( loadImage( FileUtils.appendFileName( FileUtils.extractPath( drillFile ), imagename ),aFrame) )
        	return true;
        
        //If this wrong, try to load image as is passed-in
        if( loadImage( keepPath, aFrame ) ) 
        	return true;

        //If old path invalid, try to pick up from \\Props subdir 
        if( loadImage(drill.getParams().getPath( "Props", imagename ),aFrame ) )
        	return true;
        
        //If lastLookup valid, try to pick up from this path. If it works don't do anything else
        if( lastLookup != null && loadImage( FileUtils.appendFileName( FileUtils.extractPath( lastLookup ),imagename ),aFrame) )
            return true;

        // Restores the stored path so a later save writes what was read.
        path = keepPath;
        return false;
    }
    
  }

  
  // ==============================================================
  //  Constructors and Data read and write routines
  // ==============================================================

  public PropImageList( Drill aDrill )
  {
    drill = aDrill;
  }

  public PropImageList( Drill aDrill, DataInputStream stream ) throws IOException
  {
    this( aDrill );
    this.readData( stream );
  }
  
  synchronized void readData( DataInputStream stream ) throws IOException
  {
    // Skips the length field; the caller has presumably already consumed the "PLST" tag, since
    // this reads none.
    stream.readInt();
    short count = stream.readShort();

    for( int i=0; i<count; i++ )
      this.addElement( new PropImageItem(stream));
  }

  synchronized void writeData( DataOutputStream stream ) throws IOException
  {
    // Marks the images props refer to first, so that unreferenced slots after the last referenced
    // one are left out of the count, the length and the items; earlier slots keep their indexes.
    markUsedImages(); // mark ones in file, others ignored

    stream.writeBytes("PLST");
    // Length counts the 2 count bytes plus the written items, but not the tag or this int.
    stream.writeInt(streamLength());
    int used = countUsedItems();
    // More than 32767 used items would wrap to a negative count.
    stream.writeShort(new Integer(used).shortValue());

    for( int i = 0; i < used; i++ )
    {
      itemAt(i).writeData(stream);
    }
  }

  private int streamLength()
  {
    int aLen = 2;
    int used = countUsedItems();

    for( int i = 0; i < used; i++ )
    {
      aLen += itemAt(i).getStreamLength();
    }

    return aLen;
  }

  private int countUsedItems()
  {
    int count = 0;

    for( int i = 0; i < size(); i++ )
    {
      if( itemAt(i).used )
        count = i + 1;
    }

    return count;
  }

  private PropImageItem itemAt( int index )
  {
    // Non-short-circuit or, harmless since both sides only compare.
    if( index < 0 | index >= size() )
      return null;

    return (PropImageItem) elementAt( index );
  }

  private short findFreeIndex()
  {
    for( short i = 0; i < size(); i++ )
    {
      if( itemAt(i).used == false )
        return i;
    }

    // No free slot, so this returns size(), meaning append at the end.
    return (new Integer(size())).shortValue();
  }

  private short indexOfImage( String path )
  {
    for( short i = 0; i < size(); i++ )
    {
      if( itemAt(i).sameImageAs(path) )
        return i;
    }

    return -1;
  }

  private void markUsedImages()
  {
    setAllUnused();

    for( int b = 0; b < drill.numPages(); b++ )
    {
      DrillPage aDUPage = drill.pageAt(b);
      PropList aPropList = aDUPage.getPropList();
      
      if( aPropList != null )
      {
        for( int i = 0; i < aPropList.numProps(); i++ )
        {
          Prop aProp = aPropList.propAt(i);

          // Exact type compare, so only props whose type is solely the image mask count.
          if( aProp.getPropType() == ImageProp.IMAGE_PROP_MASK )
            setPropUsed( ((ImageProp) aProp).imageIndex );
        }
      }
    }
  }


  // ==============================================================
  //  Operation accessors
  // ==============================================================

  public void reset()
  {
    flushImages();
    removeAllElements();
  }

  public void flushImages()
  {
    for( int i = 0; i < size(); i++ )
      itemAt(i).flush();
  }

  public void setAllUnused()
  {
    int i;

    for( i = 0; i < size(); i++ )
      itemAt(i).used = false;
  }

  public void setPropUsed( int index )
  {
    if( index < 0 | index >= size() )
      return;

    itemAt(index).used = true;
  }

  public short addImage( String path, Frame aFrame )
  {
    // sets used flag as well
    short index = indexOfImage(path);
    // A path already present is reused, so identical images share one slot.
    if( index == -1 )
    {
      index = findFreeIndex();
      // A reused slot is replaced with a new item, which sets used again.
      if( index == size() )
          addElement( new PropImageItem(path, aFrame));
      else
        setElementAt( new PropImageItem(path, aFrame), index);
    }
    
    return index;
  }

  public Image getImageAt( int index )
  {
    PropImageItem aPropImageItem = itemAt(index);
    if( aPropImageItem == null ) return null;

    return aPropImageItem.image;
  }

  class FFilter implements FilenameFilter
  {
    public boolean accept(File aDir, String name)
    {
      if( name == null ) return false;
      boolean okay = false;

      if( name.toLowerCase().endsWith(".jpg"))
        okay = true;

      if( name.toLowerCase().endsWith(".gif"))
        okay = true;

      return okay;
    }

    public String getFilterDesc()
    {
      return "The file must be a prop image file with a suffix of 'jpg' or 'gif'.";
    }
  }

  private String findImageFile( Frame aFrame, String currentPath )
  {
    FileDialog fileDialog = new FileDialog( aFrame, "Find file for: " + currentPath, FileDialog.LOAD );
    FFilter validate = new FFilter();

    fileDialog.setFilenameFilter(validate);
    fileDialog.setDirectory( drill.getParams().getPath( "Props" ) ); 
    fileDialog.setVisible(true);

    String filename = fileDialog.getFile();
    if( filename == null ) return null;

    // Checked again because a dialog's filter may not be honoured on every platform.
    if( !validate.accept(null, filename) )
    {
      JOptionPane.showMessageDialog( aFrame, validate.getFilterDesc() );
      return null;
    }

    String pathname = fileDialog.getDirectory() + filename;
    if( ! FileUtils.isValid(pathname) )
      return null;

    return pathname;
  }

  public void loadImages( String drillFile, Frame aFrame )
  {
    // Only used items with no image are retried, so loaded images are not reloaded.
    if( size() == 0 ) return;
    NoImageDlg aDlg = null;
    boolean nextTime = true;
    String lastLookup = null; // path of the last image the user found, searched for later images
    
    for( int i = 0; i < size(); i++ )
    {
      PropImageItem aItem = itemAt(i);
      if( aItem.used && ( aItem.image == null ) )
      {
    	
    	if( !aItem.smartLoadImage( drillFile, lastLookup, aFrame ) ) {
	        if( nextTime )
	        {
	          if( aDlg == null )
	            aDlg = new NoImageDlg(aFrame);
	          aDlg.setCurrentLocation( aItem.path );
	          aDlg.setVisible(true);
	
	          // Skip All stops all later prompts; missing images then stay unloaded.
	          nextTime = ( aDlg.getResult() == NoImageDlg.SKIP_ALL ) ? false : true;
	
	          if( aDlg.getResult() == NoImageDlg.LOOK_FOR_IT )
	          {
	            String foundPath = this.findImageFile( aFrame, aItem.path );
	            if( foundPath != null && aItem.loadImage( foundPath, aFrame ) )
	            {
	              // Later missing images are also searched for in this folder.
	              lastLookup = aItem.path;
	              // The stored path changed, so the drill must be saved again.
	              drill.isDirty = true;  //file changed
	            }
	          }
	        }
    	}
      }
    }
    
    // -1 is passed as the page argument after every load run, even when nothing changed.
    drill.dispatchPagePropsChanged( -1 );  // Tell drill page has changed
  }
  
  /*
   * Returns the number of imagePaths contained
   * in the drill -- that is the number of images
   * references the file has.
   */
  private int countImagePaths()
  {
	  int count=0;
	  
	  for( int i = 0; i < size(); i++ )
	   if( itemAt(i).used )
	      count++;
	  
	  return count;
  }
  
  /*
   * Returns a String[] containing the image path names
   * contained in the file.
   */
  public String[] getImageFilePaths()
  {
	 int count = countImagePaths();
	 int k=0;
	 // Sized from the used count so it fits the loop below exactly; unused slots are skipped.
	 String[] names = new String[count];
	 
	 for( int i = 0; i < size(); i++ )
	  if( itemAt(i).used )  
	   names[k++]=new String(itemAt(i).path);
	
	 return names;
  }


}
