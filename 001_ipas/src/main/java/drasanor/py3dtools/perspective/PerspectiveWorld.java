package drasanor.py3dtools.perspective;

import com.pelnerel.jazz3d3.Camera3d;
import com.pelnerel.jazz3d3.Light;
import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.RenderSolid;
import com.pelnerel.jazz3d3.RenderTextured;
import com.pelnerel.jazz3d3.Texture;
import com.pelnerel.jazz3d3.TextureLoader;
import com.pelnerel.jazz3d3.World;
import com.pelnerel.jazz3d3.primitive.Cube3d;
import com.pelnerel.jazz3d3.primitive.Pyramid3d;
import com.pelnerel.jazz3d3.primitive.Quad3d;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.ImageProp;
import drasanor.py3dtools.drill.PagePropList;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.drill.Prop;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridModel;
import drasanor.py3dtools.grid.GridOverlayPainter;
import drasanor.py3dtools.grid.GridPanel;
import drasanor.py3dtools.utils.FloatPoint;

/**
 * This is a custom object that is really a wrapper to a 3d 'World'.  This 
 * 'World', is known in the 3d world as a perspective view, and is used for 
 * 3d visualization of an entity in the program.  This particular instance,
 * is the perspective view of the field.  It can manage objects such as the
 * dancers and props on the field.  It can also manage the position of the
 * camera for the 3d view.
 */
public class PerspectiveWorld extends World {

	/**
	 * These are the accepted values for highlightMode. Any value other than
	 * DONT_HIGHLIGHT_PERFORMER counts as managing the highlight.
	 */
	public static int DONT_HIGHLIGHT_PERFORMER = 0;
	public static int HIGHLIGHT_PERFORMER = 1;
	public static int HIGHLIGHT_CENTER_PERFORMER = 2;

	/**
	 * The z position of the dancer pyramids in the perspective view.
	 */
	private static double performerHeight = (-40/1600.0);

	/**
	 * A reference to the camera wrapper.
	 */
	private Camera3d camera = getCamera();
	
	/**
	 * The light from the front.
	 */
	private Light frontLight = new Light(0.0, 1.0, 1.0);
	
	/**
	 * The light from the back.
	 */
	private Light backLight = new Light(0.0, -1.0, 1.0);

	/**
	 * A dancer 3 sided pyramid render.
	 */
	private RenderSolid performerRenderer = new RenderSolid();

	/**
	 * The color to use for the perspective background.
	 */
	private Color backgroundColor = Color.white;
	
	/**
	 * Dancer wrapper objects.
	 */
	private PerspectiveList perspectiveList = new PerspectiveList(this);

	/**
	 * Grid overlay.
	 */
	private Vector overlayObjects = new Vector();

	/**
	 * The drill used to pull dancer locations/information from.
	 */
	private Drill drill;

	/**
	 * The zoom value that represents the 'neutral' camera distance away from
	 * the center of the field.
	 */
	private static int defaultZoom = -8;
	
	/**
	 * The tilt value that represents the 'neutral' camera tilt.
	 */
	private static double defaultTilt = 48.0;

	/**
	 * The shift value that represents the 'neutral' camera shift.
	 */
	private static double defaultShift = 0;
	
	/**
	 * The rotation value that represents the 'neutral' camera rotation.
	 */
	private static double defaultRotation = 0;
	
	/**
	 * The X value when the mouse was first pressed.
	 */
	private double mouseDownX = 0;
	
	/**
	 * The Y value when the mouse was first pressed.
	 */
	private double mouseDownY = 0;

	/**
	 * The drag offset in the X direction, if the camera has been moved via 
	 * dragging.
	 */
	private double dragOffsetX = 0;

	/**
	 * The drag offset in the Y direction, if the camera has been moved via 
	 * dragging.
	 */
	private double dragOffsetY = 0;
	
	/**
	 * The flag to designate whether the mouse button is down.  This helps
	 * us know if we're in a 'drag' or not.
	 */
	private boolean dragging = false;

	/**
	 * The current rotation that the camera is set at.
	 */
	private double currentRotation = 0.0;
	
	/**
	 * The current tilt that the camera is set at.
	 */
	private double currentTilt = defaultTilt;
	
	/**
	 * The current zoom that the camera is set at.
	 */
	private double currentZoom = defaultZoom;
	
	/**
	 * The current x shift that the camera is set at.
	 */
	private double currentShiftX = 0;

	/**
	 * The current y shift that the camera is set at.
	 */
	private double currentShiftY = defaultShift;
	
	/**
	 * How the perspective world manages the highlighted performer.
	 */
	private int highlightMode = DONT_HIGHLIGHT_PERFORMER;

	/**
	 * The last count that was used to represent the field.
	 */
	private int currentCount = 0;
	
	/**
	 * The last frame within the count that was used to represent the field.
	 */
	private int currentFrame = 0;
	
	/**
	 * The background object that has an image placed on it.
	 */
	private Quad3d fieldQuad = null;
	
	/**
	 * The quad renderer used to bind a texture to the background quad.
	 */
	private RenderTextured fieldTextureRenderer = null;

	/**
	 * A copy of the grid metrics in use by the other views, sized for this view.
	 */
	private GridMetrics gridMetrics;

	/**
	 * A flag letting us know that we've got an image loaded.
	 */
	private boolean fieldImageLoaded = false;

	/**
	 * Whether the grid overlay is drawn as lines instead of 3d objects.
	 */
	public boolean useOldMethod = false;

	/**
	 * Lights and the renderer mode are set before the field quad is added. The final moveCameraTo
	 * call sets the starting view over the top-down one from defaultCameraPosition.
	 */
	public PerspectiveWorld(){

		/* STANDARD SETUP */
		
		// setup
		// note: you'll need to put your own reg code here.
		setRegCode("J3D-REG-CODE-PLACEHOLDER");
		setAntiAliasing(false);
		setDelay(1);
	
		/* LIGHTS */
		
		addLight(frontLight);
		addLight(backLight);

		/* SETUP RENDERERS AND WORLD STUFF */
		
		// performer renderer
		performerRenderer.setDrawingMode(4);
 
		// set camera position
		defaultCameraPosition();
		
		// set up lights
		frontLight.setColour(255, 255, 255);
		// Only the front light gets a colour and intensity, so the back light keeps its defaults.
		frontLight.setIntensity(1.0);
	
		// change to our own background
		setBackground(backgroundColor);

		/* START FIELD */
		createFieldQuad();

		/* CAMERA SETUP */
		
		// set the perspective camera to the full default view
		moveCameraTo(defaultRotation, defaultTilt, defaultZoom, defaultShift);
	}

	// set a new background quad
	private synchronized void createFieldQuad() {
		
		// clean out old image
		if (fieldQuad != null) {
			// The old quad is removed before a new one is made, so only one field object is ever
			// in the world.
			deleteObject(fieldQuad.getID());
		}// end if
		
		// create a quad object so we can use its methods and info
		fieldQuad = new Quad3d(0, 0, 0.025);
		
		// scale it to fit our custom sized field
		fieldQuad.scaleObject(2.175, 2.175, 0);
		
		// give the quad a name
		fieldQuad.setName("field");
		
		// give it a color
		fieldQuad.setColour(0, 255, 0);

		// add it to the master object list
		addObject(fieldQuad);
		
		// create a basic renderer.
		RenderSolid renderer = new RenderSolid();
		
		// set the quad to render as a regular solid
		fieldQuad.setRenderer(renderer);
	}

	// load a new image if the user reloads image
	public synchronized void loadFieldImage(Image image) {
		
		// set a new bg quad back up
		createFieldQuad();
		
		// create a textured renderer
		fieldTextureRenderer = new RenderTextured();
		
		// set to render as a tiled (to fit) image
		fieldTextureRenderer.setDrawingMode(3);
		
		// assign the texture renderer back to the quad
		// so the quad will render using a texture instead of a solid color
		fieldQuad.setRenderer(fieldTextureRenderer);

		// convert the image into a usable texture
		Texture texture = TextureLoader.loadImage(image, 1024);
		// If the texture fails to load, the quad keeps the textured renderer with no texture set,
		// and the image is still marked as loaded below.
		if (texture != null) {
			fieldTextureRenderer.setTexture(texture);
		} // end if
		
		// make sure each object is aware of the change in the field
		this.prepNewObjects();		
		
		// also mark our first image done
		fieldImageLoaded = true;
	}
	
	/**
	 * Resets the field image to one that is specified at the file location.
	 * @param fileName the file name of the image to load.
	 */
	public synchronized void loadFieldImage(String fileName) {
		
		// set a new bg quad back up
		createFieldQuad();
		
		// create a textured renderer
		fieldTextureRenderer = new RenderTextured();
		
		// set to render as a tiled (to fit) image
		fieldTextureRenderer.setDrawingMode(3);
		
		// assign the texture renderer back to the quad
		// so the quad will render using a texture instead of a solid color
		fieldQuad.setRenderer(fieldTextureRenderer);

		// convert the image into a usable texture
		Texture texture = TextureLoader.loadImage(fileName, 1024);
		
		// This has the same rule as the Image overload: a null texture leaves the renderer without
		// a texture.
		if (texture != null) {
			fieldTextureRenderer.setTexture(texture);
		} // end if
		
		// make sure each object is aware of the change in the field
		this.prepNewObjects();

		// also mark our first image done
		fieldImageLoaded = true;
	}
	
	/**
	 * Sets the color of the field quad.
	 * @param color the color to set the field to.
	 */
	public void setFieldColor(Color color) {
		// fieldQuad is created in the constructor, so it is not null here.
		fieldQuad.setColour(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Simple little helper method that sets the 3d world to automatically
	 * paint itself the same color as our regular background.
	 * @param color the background color.
	 */
	public void setBackground(Color color) {
		setBackgroundColour(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * The standard method of referencing the drill grid model, pulling
	 * only pertinent info, and returning the perspective grid model.
	 * @param drill the live drill to reference.
	 * @return a grid model, or null if the drill has none.
	 */
	public GridModel createPerspectiveGridModel(Drill drill) {
		
		// pull in the base grid model from our config
		GridModel gridModel = drill.getGridModel();
		// confirm it
		if (gridModel == null) {
			// With no grid model there is nothing to filter, and the field colour is left as it
			// was.
			return null;
		} // end if
		
		// fresh model
		Color backColor = Color.white;
		GridModel perspectiveGridModel = new GridModel();
		
		// size , runner
		int len = gridModel.size();

		// first pass to find the field color
		for (int i = 0; i < len; i++) {

			// pull the dialog line
			String s = gridModel.getLine(i);
			
			// if we pull the color.
			if (s.startsWith("PSPC")) {
				backColor = GridModel.extractColor(s, 1);
				// The field quad is recoloured as a side effect. If several PSPC lines exist, the
				// last one wins.
				fieldQuad.setColour(backColor.getRed(), 
									backColor.getGreen(), 
									backColor.getBlue());
			} // end if
		
		} // end for
		
		// loop and filter out lines we don't want in the 3d view
		for (int i = 0; i < len; i++) {

			// pull the dialog line
			String s = gridModel.getLine(i);

			// bool we use to decide if we should skip the line if it's 
			// something we don't want in the 3d view
			boolean skip = false;
			
			// filter vertical lines (don't show them in 3d)
			if (s.startsWith("VTMN")) {
				skip = true;
			}// end if
			
			// filter horizontal lines (don't show them in 3d)
			if (s.startsWith("HZMN")) {
				skip = true;
			}// end if
			
			// replace the grid line settings
			if (s.startsWith("GRID")) {
				// Any grid line setting from the drill is replaced with this fixed one for the 3D
				// view.
				s = "GRID 0 0 0 0 1 1 255 255 255";
			} // end if
			
			// fix the bord color
			if (s.startsWith("BORD")) {
				
				//extract the border positions
				float lftBorder = GridModel.extractFloat(s, 1);
				float topBorder = GridModel.extractFloat(s, 2);
				float rhtBorder = GridModel.extractFloat(s, 3);
				float botBorder = GridModel.extractFloat(s, 4);
				
				// The borders keep their positions but take the field colour.
				s = "BORD "+Float.toString(lftBorder)+
					" "     +Float.toString(topBorder)+
					" "     +Float.toString(rhtBorder)+
					" "     +Float.toString(botBorder)+
					" "     +Integer.toString(backColor.getRed())+
					" "     +Integer.toString(backColor.getGreen())+
					" "     +Integer.toString(backColor.getBlue());
			}// end if 

			// skip the unwanted lines
			if (!skip) {
				// if the line was fine, go ahead and add it
				perspectiveGridModel.addElement(s);
			} // end if
			
		} // end for
	
		// send back the new filtered model
		return perspectiveGridModel;
	
	}// end createPerspectiveGridModel(drill)
	
	/**
	 * Set up the objects from the supplied painter.
	 * @param overlayPainter overlay painter that generates the objects. 
	 */
	public void createOverlayObjects(GridOverlayPainter overlayPainter) {
		Object3d obj;
		// remove any old overlay objects from the world
		for (int i = 0; i < overlayObjects.size(); i++) {
			// The previous overlay objects are removed from the world first, so repeated calls do
			// not stack copies.
			obj = (Object3d) overlayObjects.elementAt(i);
			deleteObject(obj.getID());
		} // end for
		// remove them from the array
		overlayObjects.removeAllElements();
		// get array of objects from the painter
		Object3d[] objects = overlayPainter.toPerspectiveObjects();
		// toss 'em in the array and send 'em to the renderer
		for (int i = 0; i < objects.length; i++) {
			overlayObjects.add(objects[i]);
			addObject(objects[i]);
		}// end for
		// make the world aware of the new objects
		prepNewObjects();
	}// end createOverlayObjects()
	
	/**
	 * The perspective view's way of creating the overlay grid used on the 2d
	 * version.
	 * @param drill the drill package to get the field/grid model from.
	 * @param metrics2D reference to the master gridmetrics so we can mirror
	 * it.
	 * @param heightInPixels panel height.
	 * @param widthInPixels panel width.
	 * @return a grid panel for use in the 3d perspective view.
	 */
	public GridPanel createPerspectiveFieldGridPanel(Drill drill, GridMetrics metrics2D,
										int heightInPixels, 
										int widthInPixels) {
		
		// save the drill so we can grab the current page when it comes time to 
		// visually refresh the 3d view.
		this.drill = drill;
		
		// copy main metrics to ours for reference (stored separately for size)
		this.gridMetrics = new GridMetrics(metrics2D);

		// change our global size
		gridMetrics.setSize(widthInPixels, heightInPixels);
		
		// create the grid panel
		GridPanel perspectiveFieldGrid;
		perspectiveFieldGrid = new GridPanel(this.gridMetrics);
		perspectiveFieldGrid.setBounds(0,0,widthInPixels,heightInPixels);
		
		// set with something to manage the grid
		perspectiveFieldGrid.setModel(createPerspectiveGridModel(drill));

		// When this flag is set, the panel draws the grid as lines with thickness 1. Otherwise,
		// the thickness is 0 and the grid is built as 3D objects instead.
		if (useOldMethod) {
			// draw the overlay with line thickness
			perspectiveFieldGrid.gridOverlayPainter.setThickness(1, 0);
		}//endif
		else {
			perspectiveFieldGrid.gridOverlayPainter.setThickness(0, 0);
			// lastly, create the world objects
			createOverlayObjects(perspectiveFieldGrid.gridOverlayPainter);
		
		}//end else
		
		// return to the view so it can use us as needed
		return perspectiveFieldGrid;
	}// end createPerspectiveFieldGridPanel()	

	/**
	 * Resets the camera back to its default position.
	 */
	public void defaultCameraPosition() {
		// This passes a tilt of 0, giving a straight top-down view. The constructor follows it
		// with a move to defaultTilt, so the first view shown is tilted.
		moveCameraTo(0, 0, defaultZoom, defaultShift);
	}

	/**
	 * Changes the camera position straight from a top-down view with no tilt.
	 * @param udZoom the ground to camera z value, so how far away camera is in 
	 * the sky.
	 * @param udShift the y shift of the camera over the field.
	 */
	public void moveCameraOverhead(double udZoom, double udShift) {
		moveCameraOverhead(udZoom, 0, udShift);
	}
	
	/**
	 * Changes the camera position straight from a top-down view with no tilt.
	 * @param udZoom the ground to camera z value, so how far away camera is in 
	 * the sky.
	 * @param udShiftX the x shift of the camera over the field.
	 * @param udShiftY the y shift of the camera over the field.
	 */
	public void moveCameraOverhead(double udZoom, double udShiftX, double udShiftY) {
		camera.setPosition(udShiftX, udShiftY, udZoom);
		camera.pointAt(udShiftX, udShiftY, 0);
		currentZoom = udZoom;
		currentShiftY = udShiftY;
		currentShiftX = udShiftX;
	}
	
	/**
	 * Our way of positioning the camera without much thought.
	 * @param rotation the rotation around the camera's viewing point, 
	 * default is 0.
	 * @param tilt the tilt of the camera along its x axis, clamped to 0-90.
	 * @param zoom the ground to camera z value, so how far away camera is in the
	 * sky.
	 * @param shift the y shift of the camera over the field.
	 */
	public void moveCameraTo(double rotation, double tilt, 
							 double zoom, double shift) {
		
		// avoid flipping over on the tilt
		if (tilt > 90) { 
			tilt = 90; 
		} // end if
		
		// avoid going too upside down
		if (tilt < 0) {
			tilt = 0;
		} // end if
		
		// The two-argument overhead call resets the position and aim before rotateLocal runs, so
		// rotation and tilt are applied absolutely each time instead of piling up. It also uses an
		// x shift of 0, so currentShiftX ends at 0 after this overload.
		moveCameraOverhead(zoom, shift);
		// rotate the camera to stay positioned at the drill field center
		camera.rotateLocal(tilt, 0, rotation, 0, 0, 0); 

		// save vars so we know where we're at
		currentRotation = rotation;
		currentTilt = tilt;
		currentZoom = zoom;	
		currentShiftY = shift;		
	}

	/**
	 * Our way of positioning the camera without much thought.
	 * @param rotation the rotation around the camera's viewing point, 
	 * default is 0.
	 * @param tilt the tilt of the camera along its x axis, clamped to 0-90.
	 * @param zoom the ground to camera z value, so how far away camera is in the
	 * sky.
	 * @param udShiftX the physical x direction change of the camera.
	 * @param udShiftY the physical y direction change of the camera.
	 */
	public void moveCameraTo(double rotation, double tilt, 
							 double zoom, double udShiftX, 
							 double udShiftY) {
		
		// avoid flipping over on the tilt
		if (tilt > 90) { 
			tilt = 90; 
		} // end if
		
		// avoid going too upside down
		if (tilt < 0) {
			tilt = 0;
		} // end if
		
		// shift the camera
		moveCameraOverhead(zoom, udShiftX, udShiftY);
		// rotate the camera to stay positioned at the drill field center
		camera.rotateLocal(tilt, 0, rotation, 0, 0, 0);  
		// save vars so we know where we're at
		currentRotation = rotation;
		currentTilt = tilt;
		currentZoom = zoom;	
		currentShiftY = udShiftY;	
		currentShiftX = udShiftX;
	}
	
	/**
	 * Shift the camera in the y direction.
	 * @param increment the physical y direction change of the camera.
	 */
	public void shiftCamera(double increment) {

		// shift us from the current state of being
		moveCameraTo(currentRotation, currentTilt, currentZoom, currentShiftY + increment);
		// repaint with new viewpoint
		redraw();
	}

	/**
	 * Allows us to zoom the camera in and out.
	 * @param increment the physical zoom change of the camera.
	 */
	public void zoom(double increment) {
		
		// leave everything the same except for the zoom
		moveCameraTo(currentRotation, currentTilt, currentZoom + increment, currentShiftY);

		// repaint with new viewpoint
		redraw();
	}// end zoom()
	
	/**
	 * Moves the camera to look at the given position when the highlighted
	 * performer is set to be centered.
	 * @param x where to have the camera look in the x.
	 * @param y where to have the camera look in the y.
	 */
	public void centerHighlightedPerformer(double x, double y) {

		// if we decide to actually use the highlight performer
		if (highlightMode == HIGHLIGHT_CENTER_PERFORMER) {		
			// The performer coordinates are passed as the camera shifts, with the current
			// rotation, tilt and zoom kept.
			moveCameraTo(currentRotation, currentTilt, currentZoom, x, y);
		} // end if
		
	} // end centerHighlightedPerformer()

	/**
	 * Sets how the perspective world manages the highlighted performer.
	 * @param managed one of the highlight mode constants.
	 */
	public void setHighlightedPerformerManaged(int managed) {
		highlightMode = managed;
	} // end setHighlightedPerformerManaged()
	
	/**
	 * Another little helper.  This one allows us to easily check on the
	 * management status.
	 * @return true meaning we're managing it, false meaning we're not.
	 */
	public boolean isManagingHighlightedPerformer() {
		// Both HIGHLIGHT_PERFORMER and HIGHLIGHT_CENTER_PERFORMER return true here. Only the
		// centre mode moves the camera.
		return (highlightMode != DONT_HIGHLIGHT_PERFORMER);
	} // end isManagingHighlightedPerformer()
	
	/**
	 * Reset the camera back to its default position, and remove
	 * all of the current drag offset values so it's like it was new.
	 */
	public void resetView() {
		
		// reset our drag offset to zero, so we start fresh
		dragOffsetX = 0.0;
		dragOffsetY = 0.0;
		// reset back to default position
		defaultCameraPosition();
		// repaint with new viewpoint
		redraw();
	}

	/**
	 * Starts a camera drag.
	 */
	public boolean mouseDown(int x, int y) {
		
		// save the down position so we can use to calculate the release
		mouseDownX = x + dragOffsetX;
		// The stored drag offset is added to the press point, so the first mouseDrag step yields
		// the angle where the last drag ended rather than jumping back to zero.
		mouseDownY = y + dragOffsetY;

		// mark as dragging
		dragging = true;

		return true;
	}// end mouseDown(x,y)

	/**
	 * Ends a camera drag and stores the drag offsets.
	 */
	public boolean mouseUp(int x, int y) {
		
		// we just popped up via a drag
		dragging = false;
		
		// store the difference between mouse down/up coords
		dragOffsetX = (mouseDownX - x);
		// The offset is the negative of the last drag delta. For example, a press at 100 and
		// release at 160 with no earlier offset stores -60, so the next press resumes at a
		// rotation equivalent to 60 pixels.
		dragOffsetY = (mouseDownY - y);

		// repaint with new viewpoint
		redraw();

		return true;
	}// end mouseUp(x,y)
	
	/**
	 * Rotates and tilts the camera while dragging.
	 */
	public boolean mouseDrag(int x, int y) {
	
		// don't do anything if we're not actually dragging
		if (!dragging) {
			return true;
		} //end if

		// calculate rotations
		double ddx = ((x-mouseDownX)/getWidth())*120;
		// Drag distance is taken as a fraction of the panel size and scaled to 120 degrees, so
		// dragging across half the width gives a rotation of 60. The vertical value is negated so
		// that dragging upward raises the tilt, and moveCameraTo clamps the tilt to 0-90.
		double ddy = -(((y-mouseDownY)/getHeight())*120);

        // rotate the camera by the difference of drag
        moveCameraTo(ddx, ddy, currentZoom, currentShiftY);

        // repaint with new viewpoint
        redraw();
    
        // mark as handled
        return true;
        
	}// end mouseDrag(x,y)

	/**
	 * A wrapper method here for removing all perspective dancer images from
	 * the perspective list quickly.
	 */
	public void removeAll() {
		perspectiveList.removeAll();	
	}// end removeAll()

	/**
	 * Sorts the dancers in the perspectiveList by id for lookups.
	 */
	public void sortPerspectiveList() {
		perspectiveList.sortByID();
	}// end sortPerspectiveList()
	
	/**
	 * Updates the view using the last count/frame that was drawn.
	 */
	public void update() {

		// just pull in the current position of things
		update(currentCount, currentFrame);
		
	}
	
	/**
	 * Redraws once a field image has been loaded.
	 */
	public void paint(Graphics g) {
		// draw 1st image for early display
		if (fieldImageLoaded) {
			// Nothing is rendered from paint until a field image has been loaded.
			redraw();	
		}//end if
	}//end paint()

	/**
	 * The perspective view's way of positioning all of the dancer shapes
	 * and props and moving them to a new position, managing creation and
	 * removal as needed in the field.
	 * @param count the count to reference the field.
	 * @param frame the frame within the count.
	 */
	
	public void update(int count, int frame) {

		// get the drill page we're referencing
		if (count < 0) {
			// A negative count returns before anything is cleared, leaving the last image as it
			// was.
			return;
		} //end if
		// No work is done while the world is not shown, so currentCount and currentFrame keep the
		// last drawn values.
		if (!isVisible()){
			return;
		}//end if
		DrillPage drillPage;
		drillPage = drill.pageAt(count);
		
		// it might not be there yet
		if (drillPage == null) {
			// If the page does not exist, the view and the stored count and frame stay unchanged.
			return;
		} // end if
	
		// make sure we start with a clean canvas
		prepareCanvas();

		// hide all performers until later when we decide who's still really there
		hideAllPerformers();

		// sort it so the lookups below don't slow down
		sortPerspectiveList();

		// set the scale of the field (size of grid)
		float scale = this.gridMetrics.biggestBorderYds;
		
		float xOffset = 0.0f;
		float yOffset = 0.0f;
		
		// keep track of which count and frame in the show, helps other view
		currentCount = count;
		// These are stored only after the page is known to exist, so update() with no arguments
		// replays the last page that was actually drawn.
		currentFrame = frame;
		
		// obtain the proplist
		PagePropList propList = drillPage.getPropList();
		
		if (propList != null) {
			
			// loop through the list to draw all drawable objects
			int siz = propList.size();
			for (int i = 0; i < siz; i++) {

				Prop prop = propList.propAt(i);
								
				// important: it this is of the correct proptype
				if ((prop != null) && (prop.getPropType() == ImageProp.IMAGE_PROP_MASK)) {
					
					// get this image
					ImageProp iProp = (ImageProp) prop;

					// get the propID for tiebacks to the perspective list
					short propID = iProp.getPropID();

					// pull the position of this image
					FloatPoint propLocation = iProp.getCenter(drillPage);
				
					// convert the location into 3d coordinates
					double x = (double) (propLocation.x/scale)-xOffset;
					double y = (double) (propLocation.y/scale)-yOffset;

					// The prop cube is centred half its height plus 0.013 on the negative z side,
					// the same side as performerHeight and the camera.
					double z = -(iProp.zHeight/scale)-0.013;
					
					// get the dimensions for the box
					FloatPoint propDimensions = iProp.getDimensions();

					// setup dims of box
					double propDimensionsX = (double) (propDimensions.x/scale);
					double propDimensionsY = (double) (propDimensions.y/scale);
					// Depth is twice zHeight, matching the centre offset above, so the cube spans
					// from near the field to zHeight times two.
					double propDimensionsZ = (double) ((iProp.zHeight*2)/scale);
				
					// get the image
					Image propImage = iProp.getImage();
					
					// see if it's in the world yet
					Object3d object3d = findProp(propID);
					
					// if we can't find it
					if (object3d == null) {
						// add it to the prop set so it becomes visible
						addImageProp(propID, propImage, x, y, z, propDimensionsX, propDimensionsY, propDimensionsZ);
					} // end if

					// otherwise, the prop is already in our perspectiveList
					else {
						object3d = moveProp(propID, x, y, z);
						// Props are shown again each pass, but the removal step below only handles
						// performers.
						object3d.setVisible(true);
					} // end else
				}//end if
			} //end for
		} // end if (propList != null)

		// loop through all of the actual dancers on the field en masse
		int len = drillPage.size();
		for (int i = 0; i < len; i++) {

			Performer performer = drillPage.performerAt(i);

			// don't draw the hidden ones
			if (performer.isVisible()) {

				// use the alternate coordinates matching this performer
				FloatPoint pt = performer.getAltWorldPt(frame);
				
				// convert the 2d location into 3d coordinates
				double x = (double) (pt.x/scale) - xOffset;
				// The 2D y axis is flipped for 3D here. Props pass their y unflipped, and
				// addImageProp and moveProp negate it instead, so both end up on the same axis.
				double y = (double) ((-pt.y)/scale) - yOffset;

				// grab the color
				Color color = performer.getColor(drill, frame);

				// get the absolute performerID
				short performerID = performer.getPerformerID();

				// see if it's in the world yet
				Object3d object3d = findPerformer(performerID);
				
				// if we can't find it
				if (object3d == null) {
					// add it to the list so it becomes visible
					addPerformer(performerID,x,y,color);
				} // end if
				
				// otherwise, the dancer is already in our perspectiveList
				else {
					movePerformer(performerID,x,y,color);				
				} // end else

				// finally, check for highlight over here
				if (performerID == drill.getSpotlitPerformer()) {
					if (highlightMode == HIGHLIGHT_CENTER_PERFORMER) {
						centerHighlightedPerformer(x,y);
					}// end if
				} // end if
				
			} // end if 
			
		} // end for
		
		// if no dancer is spotlit anymore, remove the spotlight
		if (drill.getSpotlitPerformer() == -1) {
			if (isManagingHighlightedPerformer()) {
				perspectiveList.removeSpotlightPerformer();
			} // end if
		} // end if
		
		// remove all disconnected dancers
		removeInvisiblePerformers();

		// made any changes to the data?
		prepNewObjects();

		// go with it
		generateImage();

		// print it
		drawImage();

		// now we're done with it
		finishCanvas();	

	}// end update(count,frame)
	
	/**
	 * Returns the current count so the outside world knows what we have been
	 * working on.
	 * @return the current count we've referenced.
	 */
	public int getCurrentCount() {
		return currentCount;
	}

	/**
	 * Returns the current frame within the current count so the outside 
	 * world knows what we have been working on.
	 * @return the current frame within the current count we've referenced.
	 */
	public int getCurrentFrameInCount() {
		return currentFrame;
	}

	/**
	 * Used by the perspective routine to add a new performer object
	 * into our world list, and prepare it for display.  Also, if this performer
	 * is the one selected, highlight them if we so desire.
	 * @param perspectivePerformer the performer id.
	 * @param x the x position of the dancer.
	 * @param y the y position of the dancer.
	 * @param color the color of the dancer.
	 */
	public void addPerformer(short perspectivePerformer, double x, double y, Color color) {

		// create the shape
		Pyramid3d pyramid3d;
		// This is a three-sided pyramid placed at the shared performer height and then scaled to
		// dancer size.
		pyramid3d = new Pyramid3d(3,x,y,performerHeight);
				
		// optional spotlight on the selected dancer
		if (perspectivePerformer == drill.getSpotlitPerformer()) {
			// check if we want to highlight/manage this entity
			if (highlightMode != DONT_HIGHLIGHT_PERFORMER) {
				// A spotlight is added only when a highlight mode is active and this id is the
				// spotlit one.
				perspectiveList.addSpotlightPerformer(x,y,performerHeight);
			} // end of highlight bit
		} // end if
		
		// scale the pyramid to dancer size
		pyramid3d.scaleObject(0.025, 0.025, 0.075);

		// give it the triangle renderer
		pyramid3d.setRenderer(performerRenderer);

		// set its color
		pyramid3d.setColour(color.getRed(), color.getGreen(), color.getBlue());

		// store it in the perspective list
		perspectiveList.addPerformer(perspectivePerformer, pyramid3d);

	}// end addPerformer(id,x,y,color)

	/**
	 * Moves an existing perspective dancer to a new location and sets its
	 * color.
	 * @param perspectivePerformer reference to the performer.
	 * @param x the x 3d location on the field.
	 * @param y the y 3d location on the field.
	 * @param color the color to display the performer.
	 */
	public void movePerformer(short perspectivePerformer, double x, double y, Color color) {

		// search the list for 3dwrapper
		Object3d object3d = perspectiveList.findPerformer(perspectivePerformer);
		// An id not in the list is ignored, and no object is created here.
		if (object3d == null) {
			return;
		} // end if
		
		// give it the color
		object3d.setColour(color.getRed(), color.getGreen(), color.getBlue());

		// give it the appropriate z height
		object3d.setPosition(x, y, performerHeight);
		
		// mark as visible to keep from subsequent removal
		object3d.setVisible(true);
		
		// if this performer is the one selected, move the highlight to it as well
		if (perspectivePerformer == drill.getSpotlitPerformer()) {
			// check if we want to highlight/manage this entity
			if (highlightMode != DONT_HIGHLIGHT_PERFORMER) {
				perspectiveList.moveSpotlightPerformer(x,y,performerHeight);
			}// end if
		} // end if
		
	}// end movePerformer(id, x,y)

	/**
	 * Marks all of the perspective dancers as invisible so we can remove them
	 * after the update routine is done.
	 */
	public void hideAllPerformers() {
		// mark all dancers as invisible so we can remove them later
		perspectiveList.setVisible(false);
	} // end hideAllPerformers()

	/**
	 * This method finds the perspective performer within the perspectiveList when
	 * queried for, and returns the 3d object.  The absolute performerID is used to 
	 * lookup the performer.
	 * @param perspectivePerformer the absolute id to lookup.
	 * @return the corresponding 3d object for the performer.
	 */
	public Object3d findPerformer(short perspectivePerformer) {
		return perspectiveList.findPerformer(perspectivePerformer);
	}// findPerformer(id)
	
	/**
	 * Removes all of the 3d objects that were not marked visible during the
	 * last update.
	 */
	public void removeInvisiblePerformers() {
		// clean out any disconnected performers
		perspectiveList.removeInvisible();
	} // end removeInvisiblePerformers()
	
	/**
	 * Add an image for the perspective world to work on, if we need to add it
	 * because we can't find it.
	 * @param propID the propID of the prop to add to the worldlist, so that it
	 * can be updated later.
	 * @param image the actual image to place in the world.
	 * @param x the x 3d position of the prop.
	 * @param y the y 3d position of the prop (negated before use).
	 * @param z the z 3d position of the prop.
	 * @param width the 3d x desired size of the prop.
	 * @param height the 3d y desired size of the prop.
	 * @param tall the 3d z desired size of the prop.
	 */
	public void addImageProp(short propID,
							 Image image,
							 double x,
							 double y,
							 double z,
							 double width,
							 double height,
							 double tall) {

		// y is negated here, so callers pass the unflipped prop y.
		y = -y;
		
		// build a cube for the prop
		Cube3d obj3d = new Cube3d(x,y,z);
		
		double xScale = width;
		double yScale = height;
		double zScale = tall;
		
		// now resize it
		obj3d.scaleObject(xScale, yScale, zScale);

		// Without an image, the cube keeps its default renderer.
		if (image != null) {
			// build a textured renderer to load our info into
			RenderTextured renderer = new RenderTextured();
			renderer.setDrawingMode(3);
			// assign the textured renderer to the cube
			obj3d.setRenderer(renderer);
			
			// convert the image into a usable texture
			Texture texture = TextureLoader.loadImage(image, 1024);
			if (texture != null) {
				renderer.setTexture(texture);
			} // end if
		
		} // end if
		
		// store it in the perspective list
		perspectiveList.addProp(propID,obj3d);

	}// end addImageProp()
	
	/**
	 * Move the image to a new location.
	 * @param propID the prop to move.
	 * @param x the x 3d location to move it to.
	 * @param y the y 3d location to move it to (negated before use).
	 * @param z the z 3d location to move it to.
	 * @return the moved 3d object.
	 */
	public Object3d moveProp(short propID,double x, double y, double z) {
		// y is negated to match addImageProp, so moves and adds agree.
		return perspectiveList.moveProp(propID,x,-y,z);
	}// moveProp(id,x,y,z)

	/**
	 * Remove all of the props from the 3d world.
	 */
	public void removeAllProps() {
		perspectiveList.removeAllProps();
	} // end removeAllProps()
	
	/**
	 * This method finds the perspective prop within the perspectiveList when
	 * queried for, and returns the 3d object.  The absolute propID is used to 
	 * lookup the prop.
	 * @param propID the absolute id to lookup.
	 * @return the corresponding 3d object for the prop.
	 */
	public Object3d findProp(short propID) {
		return perspectiveList.findProp(propID);
	}// findProp(propID)
	
}// end custom perspective 3d world wrapper class
