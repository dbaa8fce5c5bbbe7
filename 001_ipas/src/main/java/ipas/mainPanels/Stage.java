/*
 * Holds page content in a content panel that uses either XY or Border layout, nested inside a
 * backdrop panel that paints the stage image, which in turn fills this panel's BorderLayout
 * centre. Callers add and remove components through addComponent and removeComponent, and each
 * call revalidates and repaints the content panel. When the panel is built with a Director, every
 * resize is reported to director.processStageResized. The wideScreen flag is only stored and
 * returned here.
 */
package ipas.mainPanels;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import ipas.Constants;
import ipas.crew.Director;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public class Stage extends JPanel 
{
	/**
	 * Stays null under the no-argument constructor, which also adds no resize listener, so no
	 * resize is ever reported to it.
	 */
	private Director director;

  	private BorderLayout borderLayout = new BorderLayout();
   	private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Starts true; nothing in this class reads it except isWideScreen.
     */
    private boolean wideScreen=true;

    //	____________________________________________________________________________________________
    //	Layout managers for various segements of the stage.	
    //	____________________________________________________________________________________________
	private BorderLayout outerLayout = new BorderLayout();
	private StageBackdropPanel backdropPanel = new StageBackdropPanel();
	private JPanel contentPanel = new JPanel();
	private XYLayout xyLayout = new XYLayout();
	private BorderLayout backdropLayout = new BorderLayout();

    //	____________________________________________________________________________________________
    //	Construct a default form.	
    //	____________________________________________________________________________________________
	public Stage() {
		// Layout exceptions are printed and not rethrown.
		try{
            initLayout();
			}
        catch( Exception e ) {
            e.printStackTrace();
            }
		}
    //	____________________________________________________________________________________________
    //	Constructor.	
    //	____________________________________________________________________________________________
	public Stage( Director director ) {
		try{
            initLayout();
            // The director is assigned before the resize listener is added, so the listener never
            // runs with a null director.
            this.director = director;
            addResizeListener();
			}
        catch( Exception e ) {
            e.printStackTrace();
            }
		}
    //	____________________________________________________________________________________________
    //	GUI Initialization.	
    //	____________________________________________________________________________________________
	private void initLayout() throws Exception {

		// The content panel starts in XY mode. It is not opaque, so the backdrop image shows
		// through behind the content.
		contentPanel.setLayout( xyLayout );
		contentPanel.setBackground( Constants.DEFAULT_PAGE_BACKGROUND );
		contentPanel.setOpaque( false );
		setLayout( outerLayout );
		backdropPanel.setLayout( backdropLayout );
		// The nesting is Stage, then backdropPanel in CENTER, then contentPanel in CENTER, so the
		// content fills the backdrop area.
		this.add( backdropPanel, BorderLayout.CENTER );	
		backdropPanel.add( contentPanel, BorderLayout.CENTER );

		}
    //	____________________________________________________________________________________________
    //	Add resize listener to the component.	
    //	____________________________________________________________________________________________
	private void addResizeListener() {
		addComponentListener( new ComponentListener() {
            public void componentHidden( ComponentEvent e ) {
                }
            public void componentShown( ComponentEvent e ) {
                }
            public void componentMoved( ComponentEvent e )  {
                }
            // Resize is the only component event acted on; the other three callbacks are empty.
            public void componentResized( ComponentEvent e )  {
                director.processStageResized();
                }
			} );
		}
    //	____________________________________________________________________________________________
    //	Return the backdrop panel.	
    //	____________________________________________________________________________________________
   	public StageBackdropPanel getBackdropPanel() {
        return backdropPanel;
        }
    //	____________________________________________________________________________________________
    //	Set the layout to a border layout	
    //	____________________________________________________________________________________________
    public void setBorderLayout() {
        // Pair this with the one-argument addComponent, which passes BorderLayout.CENTER as its
        // constraint.
        contentPanel.setLayout( borderLayout );
        }
    //	____________________________________________________________________________________________
    //	Set the layout to an XY Layout.
    //	____________________________________________________________________________________________
    public void setXYLayout() {
        // Pair this with the overload of addComponent that takes XYConstraints.
        contentPanel.setLayout( xyLayout );
        }
    //	____________________________________________________________________________________________
    //	Set the wide screen attribute.	
    //	____________________________________________________________________________________________
    public void setWideScreen( boolean wide ) {
        wideScreen = wide;
        }
    //	____________________________________________________________________________________________
    //	Return the wide screen attribute.	
    //	____________________________________________________________________________________________
    public boolean isWideScreen() {
        return wideScreen;
        }
    //	____________________________________________________________________________________________
    //	Add a component to the content panel's layout.
    //	____________________________________________________________________________________________
    public void addComponent( Component component ) {
	    // Revalidating makes the layout include the new child, and repainting shows it right away.
	    contentPanel.add( component, BorderLayout.CENTER );
		contentPanel.revalidate();
		contentPanel.repaint();
        }
    //	____________________________________________________________________________________________
    //	Add a component to the content panel's layout.
    //	____________________________________________________________________________________________
    public void addComponent( Component component, XYConstraints constraints ) {
	    contentPanel.add( component, constraints );
		contentPanel.revalidate();
		contentPanel.repaint();
        }
    //	____________________________________________________________________________________________
    //	Remove a component from the content panel.
    //	____________________________________________________________________________________________
	public void removeComponent( Component component ) {
        // A null component is ignored, so callers may pass a reference that was never set.
        if( component == null ) return;
	    contentPanel.remove( component );
		contentPanel.revalidate();
		contentPanel.repaint();
		}
}
