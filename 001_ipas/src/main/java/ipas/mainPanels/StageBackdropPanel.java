/*
 * Paints a backdrop image behind its children, either stretched over the whole panel or centred
 * over the default page background. setBackdrop loads an image only when the path differs,
 * ignoring case, from the last one loaded. The panel is opaque only while no image is set.
 */
package ipas.mainPanels;

import com.borland.jbcl.layout.XYLayout;

import ipas.Constants;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

import drasanor.toolkit.Utils;

public class StageBackdropPanel extends JPanel 
{
	private Image backdropImage = null;
	private XYLayout layout = new XYLayout();
	/**
	 * Read on every paint. It chooses between stretching the image and centring it at its natural
	 * size.
	 */
	private boolean sizeToFit = false;
	/**
	 * Path of the current image, used to skip reloading; it becomes null once the backdrop is
	 * cleared.
	 */
	private String backdropPath = "";

	public StageBackdropPanel() {
		try{
			jbInit();
			}
		catch( Exception ex ){
			ex.printStackTrace();
			}
		}
    //	____________________________________________________________________________________________
    //	GUI Initialization.
    //	____________________________________________________________________________________________
	void jbInit() throws Exception {
		// The panel ends up opaque, which fits the starting state of having no backdrop image.
		setOpaque( false );
		setLayout( layout );
		setBackground( Constants.DEFAULT_PAGE_BACKGROUND );
		setOpaque( true );
		}
    //	____________________________________________________________________________________________
    //	Decorate the panel with the current backdrop.	
    //	____________________________________________________________________________________________
	public void paint( Graphics g ) {
		if( backdropImage != null ) {
			if (sizeToFit)
				g.drawImage( backdropImage, 0, 0, getWidth()+2, getHeight()+2, this );
			else
			{
				// Fills only the clip rectangle with the page background, then centres the image,
				// for example a panel 800 wide with a 600 px image gives xPos 100.
				g.setColor( Constants.DEFAULT_PAGE_BACKGROUND );
				Rectangle r=g.getClipBounds();
				g.fillRect(r.x,r.y,r.width,r.height);
				int xPos=(this.getWidth()-backdropImage.getWidth(this))/2;
				int yPos=(this.getHeight()-backdropImage.getHeight(this))/2;
				g.drawImage( backdropImage, xPos, yPos,backdropImage.getWidth(this),backdropImage.getHeight(this), this );
			}
		}
		// Children paint over the image. With an image set, the panel is not opaque, so
		// super.paint does not fill a background over it.
		super.paint(g);
		}
    //	____________________________________________________________________________________________
    //	Set the backdrop based on a file path.
    //	____________________________________________________________________________________________
	public synchronized void setBackdrop( String filePath ) {
        // A null path clears the image and turns opacity back on so the background color is
        // painted. Because backdropPath becomes null and equalsIgnoreCase(null) is false, the next
        // non-null path always loads.
        if( filePath == null ) {
            backdropImage = null;
            setOpaque( true );
            backdropPath = null;
            return;
            }
        if( filePath.equalsIgnoreCase( backdropPath )) 
        	return;
		backdropImage = Utils.loadImage( this, filePath );
		// Turning opacity off keeps super.paint from covering the image just loaded.
		setOpaque( false );
        backdropPath = filePath;
		}
    //	____________________________________________________________________________________________
    //	Set the backdrop based on a file path.
    //	____________________________________________________________________________________________
	public synchronized void setBackdrop( String filePath, boolean sizeToFit ) {
		// The fit mode changes even when the path is unchanged, but nothing here repaints, so the
		// new mode shows at the next paint.
		this.sizeToFit = sizeToFit;
		setBackdrop( filePath );
		}
}
