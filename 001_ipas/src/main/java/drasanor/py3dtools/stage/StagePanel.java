/*
 * Draws drill pages over the grid through an offscreen image: paint copies the grid into that
 * image and rebuilds it only when the grid or the performer layer has been flagged invalid. In
 * view mode 0 it draws the secondary anchor page as small dots, the primary anchor page in full,
 * and the spotlit performer's path between the two. In any other mode it draws the marker page at
 * one frame of a count. Drill events, the show and mode setters, and the process methods all end
 * in invalidatePerformers, which sets the flag and schedules a repaint.
 */
package drasanor.py3dtools.stage;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import drasanor.py3dtools.drill.ArrowProp;
import drasanor.py3dtools.drill.CastList;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillEvent;
import drasanor.py3dtools.drill.DrillListener;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.ImageProp;
import drasanor.py3dtools.drill.PagePropList;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.drill.Prop;
import drasanor.py3dtools.drill.TextProp;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridPanel;
import drasanor.py3dtools.utils.Param3D;

/**
 * Provides a view of a set of DrillPages.
 */
public class StagePanel extends GridPanel
{
	/**
	 * The anchor pages are read only in view mode 0; any other mode uses markerIndex, frameIn and
	 * framesPerCount instead.
	 */
	private int primaryAnchor = 0;
	private int secondaryAnchor = -1;
	private int markerIndex = 0;
	private int viewMode = 0;
	private int anchorDirection = 0;

	private Drill drill;

	/**
	 * Holds the composed picture; paint copies this image to the screen, and redrawContents
	 * rebuilds it only when a flag is set.
	 */
	private Graphics offscreenGraphics = null;
	private Image offscreenImage = null;

	/**
	 * Starts true so that the first paint composes the image.
	 */
	private boolean performersInvalid = true;
	private boolean showLabels = true;
	private boolean showText = true;
	private boolean showProps = true;
	private boolean showSpotlitPath = true;

	private int secondarySymbolSize = 2;
	/**
	 * Derived from the default size of 2, giving 1; it is recomputed wherever the size changes.
	 */
	private int secondaryRadius = secondarySymbolSize / 2;
	private Color secondaryColor = Color.blue;

	private int frameIn = 0;
	private int framesPerCount = 0;

	/**
	 * Sets up the resize listener only: no drill is attached and no settings are loaded.
	 */
	public StagePanel()
	{
		super();
		try
		{
			setupListeners();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public StagePanel(GridMetrics gridMetrics, Drill drill)
	{
		super(gridMetrics);
		this.drill = drill;

		try
		{
			setupListeners();
			// Any exception from setup, settings or listener attachment is printed, and
			// construction still completes with whatever state was set by then.
			loadSettings(drill.getParams());
			attachDrillListener(drill);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void setupListeners() throws Exception
	{
		setLayout(null);
		this.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e)
			{
				handleResize(e);
			}
		});
	}

	private void loadSettings(Param3D params)
	{
		secondarySymbolSize = params.getConstantInt("SECONDARY_SYMBOL_SIZE");
		secondaryColor = params.getConstantColor("SECONDARY_SYMBOL_COLOR");
		// Must follow the size assignment: a configured size of 7 gives radius 3, where the stale
		// field would still hold 1.
		secondaryRadius = secondarySymbolSize / 2;
	}

	//
	// connect to the drill
	//
	private void attachDrillListener(Drill drill)
	{
		// gridModelChanged swaps the grid model; every other callback only marks the performer
		// layer for redraw.
		drill.addDrillListener(new DrillListener()
		{
			public void gridModelChanged(DrillEvent e)
			{
				setModel(e.getGridModel());
			}

			public void pageChanged(DrillEvent e)
			{
				// Only pages currently shown as anchors trigger a redraw: with anchors 5 and 2, a
				// change to page 4 is ignored.
				if (e.getPageNum() == primaryAnchor |
					e.getPageNum() == secondaryAnchor)
					invalidatePerformers();
			}

			public void drillPreferencesChanged(DrillEvent e)
			{
				invalidatePerformers();
			}

			public void propsChanged(DrillEvent e)
			{
				// Prop changes are ignored while props and text are both hidden. setShowProps and
				// setShowText invalidate on their own, so turning either back on picks up any changes.
				if (showProps || showText) invalidatePerformers();
			}

			public void spotlightChanged(DrillEvent e)
			{
				invalidatePerformers();
			}
		});
	}

	/**
	 * The image is created only once metrics exist, and again when the grid size changes. Until
	 * then redrawContents has no graphics to draw on.
	 */
	private void createOffscreenImage()
	{
		// check to see if we have a metrics yet
		if (metrics == null) return;

		// we already have one of the grid's size
		if (offscreenImage != null && offscreenImage.getWidth(null) == metrics.getSize().width
			&& offscreenImage.getHeight(null) == metrics.getSize().height) return;

		// surely we can get rid of any old graphics
		if (offscreenGraphics != null) offscreenGraphics.dispose();

		// create a new image
		offscreenImage = createImage(metrics.getSize().width,
								metrics.getSize().height);
		// The image and its graphics are replaced together, and the old graphics are disposed
		// before a new image is made.
		offscreenGraphics = offscreenImage.getGraphics();
	}

	////////////////////////////////////////////////////////////////////////
	//                                                                    //
	//    ================   ===   ===   ===   ===========   ==========   //
	//    -------~~~~~~~~~   /..\  /..\  /..\  \__     __/  /          \  //
	//    | ----~~~~~~~~~~  {   0}|{ 0  }{   0} /   \~~/   {   _____   } //
	//    {  ---~~~~~~~~~~   ~'`~   ~'`~   ~'`~  }    }{    {  /    }   //
	//    ^^^^^^^^^^^^^^^^   ^^^^^   ^^^^^   ^^^^  \   /  | | |    /    //
	//                                             }  {  | | {---}     //
	//     P A I N T I N G                         }  {  | {----/      //
	//                                             ^^^^^  /+++++/       //
	//                                                                    //
	////////////////////////////////////////////////////////////////////////

	private void paintFlatImageProps(Graphics g, DrillPage drillPage)
	{
		// Draws ground-level image props first, then text and arrow props in a second pass, so
		// text lands over flat images. Each image prop's screen point is computed only when it is
		// still null.
		PagePropList propList = drillPage.getPropList();
		if (propList == null)
			return;

		int siz = propList.size();
		g.setColor(Color.black);
		if (showProps)
			for (int i = 0; i < siz; i++ )
			{
				Prop prop = propList.propAt(i);
				if (prop != null && prop.getPropType() == ImageProp.IMAGE_PROP_MASK)
				{
					ImageProp imageProp = (ImageProp) prop;
					if (imageProp.screenPoint == null)
						imageProp.recalcScreenPoint(metrics);
					// Props with a zHeight above zero are skipped here and drawn after the
					// performers by paintRaisedImageProps.
					if (imageProp.zHeight == 0)
						prop.paint(g, drillPage, metrics);
				}
			}
		if (showText)
			for (int i = 0; i < siz; i++ )
			{
				Prop prop = propList.propAt(i);
				if (prop != null)
				{
					int propType = prop.getPropType();
					if (propType == TextProp.TEXT_PROP_MASK |
						propType == ArrowProp.ARROW_PROP_MASK)
						prop.paint(g, metrics);
				}
			}
	}

	/**
	 * Runs after the performer symbols, so raised image props cover them. It uses the same lazy
	 * screen-point calculation as the flat pass.
	 */
	private void paintRaisedImageProps(Graphics g, DrillPage drillPage)
	{
		PagePropList propList = drillPage.getPropList();
		if (propList == null)
			return;

		int siz = propList.size();
		g.setColor(Color.black);
		if (showProps)
			for (int i = 0; i < siz; i++ )
			{
				Prop prop = propList.propAt(i);
				if (prop != null && prop.getPropType() == ImageProp.IMAGE_PROP_MASK)
				{
					ImageProp imageProp = (ImageProp) prop;
					if (imageProp.screenPoint == null)
						imageProp.recalcScreenPoint(metrics);
					if (imageProp.zHeight > 0)
						prop.paint(g, drillPage, metrics);
				}
			}
	}

	private void paintSpotlight(Graphics g, Performer performer, int size)
	{
		//FIXME: need to find out what the chosen color is...
		g.setColor(Color.orange);
		performer.paint(g, metrics, size);
	}

	private void paintSpotlight(Graphics g, Performer performer, int size, int frame)
	{
		//FIXME: need to find out what the chosen color is...
		g.setColor(Color.orange);
		performer.paint(g, metrics, size, frame);
	}

	/**
	 * Layering goes from bottom to top: flat props and text, then labels, spotlight halos,
	 * performer symbols and raised props.
	 */
	private void paintPage(Graphics g, DrillPage drillPage, CastList drillCastList)
	{
		if (drillPage == null) return;
		// flat image props first!
		paintFlatImageProps(g, drillPage);

		// label the dots
		int len = drillPage.size();
		if (showLabels && drillCastList != null)
		{
			g.setFont(drill.labelFont);
			for (int i = 0; i < len; i++)
				drillCastList.paintByPerformer(g, metrics, drillPage.performerAt(i), 0);
			 // kick back to symbol font after all those label font changes
		}
		g.setFont(drill.symbolFont);

		// find out how far to move
		FontMetrics fm = g.getFontMetrics();
		// The symbol offsets are half the width of "X" and half the ascent. For example, a width
		// of 8 and an ascent of 11 give 4 and 5, and inversion then moves the y offset one pixel
		// to 6 or 4.
		int xOffset = fm.stringWidth("X") / 2;
		int yOffset = fm.getAscent() / 2;

		// move up or down a pixel depending on inversion
		if (metrics.isInverted())
			++yOffset;
		else
			--yOffset;

		// draw the performers in here
		char[] charArray = {'X'};
		for (int i = 0; i < len; i++)
		{
			Performer performer = drillPage.performerAt(i);
			// The halo is drawn before the symbol so the symbol stays on top. The colour is set
			// again for each performer because paintSpotlight leaves it orange.
			if (drill.isPerformerSpotlighted(performer))
				paintSpotlight(g, performer, 16);
			g.setColor(drillPage.getPerformerColor(performer));
			performer.paintSymbol(g, metrics,
				  xOffset, yOffset, charArray);
		}

		paintRaisedImageProps(g, drillPage);
	}

	private void paintPage(Graphics g, DrillPage drillPage)
	{
		paintPage(g, drillPage, null);
	}

	/**
	 * Frame-aware version used by the marker view: labels, colours, halos and symbols all receive
	 * the frame.
	 */
	private void paintPage(Graphics g, DrillPage drillPage, int frame, int totalFrames,
						   CastList drillCastList)
	{
		if (drillPage == null) return;
		// When a count has one frame or none, the static version is used instead. That is the case
		// right after processAnchorsMoved, which resets framesPerCount to 0.
		if (totalFrames <= 1)
		{
			paintPage(g, drillPage, drillCastList);
			return;
		}

		// flat image props first!
		paintFlatImageProps(g, drillPage);

		// get the string dimensions while we know the font
		g.setFont(drill.symbolFont);
		// The offsets are measured here, while the symbol font is still current and before the
		// label loop switches fonts.
		FontMetrics fm = g.getFontMetrics();
		int xOffset = fm.stringWidth("X") / 2;
		int yOffset = fm.getAscent() / 2;

		// move up or down a pixel depending on inversion
		if (metrics.isInverted())
			++yOffset;
		else
			--yOffset;

		// do the labels
		int len = drillPage.size();
		if (showLabels && drillCastList != null)
		{
			g.setFont(drill.labelFont);
			for (int i = 0; i < len; i++)
				drillCastList.paintByPerformer(g, metrics,
					drillPage.performerAt(i), frame);
			 // kick back to symbol font after those label font changes
		}
		g.setFont(drill.symbolFont);

		// draw the performers
		char[] charArray = {'X'};
		for (int i = 0; i < len; i++)
		{
			Performer performer = drillPage.performerAt(i);
			if (drill.isPerformerSpotlighted(performer))
				paintSpotlight(g, performer, 20, frame);
			g.setColor(drillPage.getPerformerColor(performer, frame));
			performer.paintSymbol(g, metrics,
				  xOffset, yOffset, charArray, frame);
		}

		paintRaisedImageProps(g, drillPage);
	}

	/**
	 * Marks each visible performer on the secondary page with a small filled circle. A spotlit
	 * performer gets a 12-pixel halo, smaller than the 16 and 20 used on full pages.
	 */
	private void paintSecondarySymbols(Graphics g, DrillPage drillPage)
	{
		if (drillPage == null) return;

		g.setColor(secondaryColor);
		int len = drillPage.size();

		for (int i = 0; i < len; ++i)
		{
			Performer performer = drillPage.performerAt(i);
			if (performer.isVisible())
			{
				if (drill.isPerformerSpotlighted(performer))
				{
					paintSpotlight(g, performer, 12);
					g.setColor(secondaryColor);	// restore colour
				}
				Point pt = performer.getScreenPoint(metrics);
				// The circle is centred on the performer's point: a size of 5 gives radius 2, so
				// it spans pt.x-2 to pt.x+2.
				g.fillOval(pt.x - secondaryRadius, pt.y - secondaryRadius,
					   secondarySymbolSize, secondarySymbolSize);
			}
		}
	}

	/**
	 * Pages run from start to stop minus one: an orange 4-pixel dot with a black 2-pixel centre
	 * marks where the spotlit performer stands on each page. Pages that do not contain that
	 * performer are skipped.
	 */
	private void paintSpotlitPath(Graphics g, int start, int stop)
	{
		if (!showSpotlitPath | !drill.isAPerformerSpotlit()) return;

		int id = drill.getSpotlitPerformer();
		// With start 3 and stop 6, pages 3, 4 and 5 are marked. If start is not less than stop,
		// nothing is drawn.
		for (int i = start; i < stop; i++)
		{
			DrillPage page = drill.pageAt(i);
			if (page == null) continue;
			Performer performer = page.searchByPerformerID(id);
			if (performer == null) continue; // the Performer isn't in this page!

			Point pt = performer.getScreenPoint(metrics);

			g.setColor(Color.orange);
			g.fillOval(pt.x - 2, pt.y - 2, 4, 4);
			g.setColor(Color.black);
			g.fillOval(pt.x - 1, pt.y - 1, 2, 2);
		}
	}

	private void redrawContents()
	{
		createOffscreenImage();

		// The grid is validated and copied in first, so every page drawing lands on a fresh grid
		// background rather than on the previous picture.
		if (isGridInvalid()) validateGrid();
		if (getOffscreenGrid() != null)
			offscreenGraphics.drawImage(getOffscreenGrid(), 0, 0, this);


		if (viewMode == 0)
		{
			// draw the symbols on page 2
			paintSecondarySymbols(offscreenGraphics, drill.pageAt(secondaryAnchor));

			paintPage(offscreenGraphics, drill.pageAt(primaryAnchor),
					  drill.getCastList());

			// Drawn last so the path dots stay visible above the page symbols. The primary page
			// itself gets no dot because stop is exclusive.
			paintSpotlitPath(offscreenGraphics, secondaryAnchor, primaryAnchor);
		}
		else
		{
				paintPage(offscreenGraphics, drill.pageAt(markerIndex),
						  frameIn, framesPerCount, drill.getCastList());
		}

		// Cleared only after composing, so invalidations raised while drawing are overwritten.
		performersInvalid = false;
	}

	/**
	 * Every state change funnels through here; the actual redraw waits for the next paint call.
	 */
	public void invalidatePerformers()
	{
		performersInvalid = true;
		repaint();
	}

	public void paint(Graphics g)
	{
		// The superclass paints when the grid image is missing or stale. The offscreen picture is
		// then rebuilt if either layer is invalid and copied to the screen as a whole.
		if (getOffscreenGrid() == null | isGridInvalid())
			super.paint(g);
		if (performersInvalid | isGridInvalid()) redrawContents();
		g.drawImage(offscreenImage, 0, 0, this);
	}


	//
	//	Functions which are only interested in changes to this instance
	//
	public void setViewMode(int viewMode)
	{
		this.viewMode = viewMode;
		invalidatePerformers();
	}

	public int getViewMode()
	{
		return viewMode;
	}

	public void setShowProps(boolean showProps)
	{
		this.showProps = showProps;
		invalidatePerformers();
	}

	public void setShowLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
		invalidatePerformers();
	}

	public void setShowText(boolean showText)
	{
		this.showText = showText;
		invalidatePerformers();
	}

	public void setShowSpotlitPath(boolean show)
	{
		showSpotlitPath = show;
		invalidatePerformers();
	}

	public void invalidateGrid()
	{
		// The performer layer must also be rebuilt, because the offscreen image contains a copy of
		// the old grid.
		super.invalidateGrid();
		invalidatePerformers();
	}

	public void processSettingsChanged(int secondarySize, Color secondaryColor)
	{
		int holdSize = secondarySymbolSize;
		Color holdColor = this.secondaryColor;

		this.secondarySymbolSize = secondarySize;
		this.secondaryRadius = secondarySymbolSize / 2;
		this.secondaryColor = secondaryColor;

		// The new values are stored first, and the repaint is skipped when neither size nor colour
		// differs. Calling this with the current size and an equal colour does nothing visible.
		if (holdSize == secondarySymbolSize &&
			holdColor.equals(this.secondaryColor))
			return;
		invalidatePerformers();
	}

	public void processAnchorsMoved(int primaryCount, int secondaryCount, int direction)
	{
		primaryAnchor = primaryCount;
		secondaryAnchor = secondaryCount;
		anchorDirection = direction;
		// Moving the anchors resets the frame state, so the marker view falls back to static
		// drawing until processMarkerMoved supplies new frame counts.
		frameIn = 0;
		framesPerCount = 0;
		invalidatePerformers();
	}

	public void processMarkerMoved(int markerCount, int frameInCount, int framesPerCount)
	{
		markerIndex = markerCount;
		frameIn = frameInCount;
		this.framesPerCount = framesPerCount;
		invalidatePerformers();
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Event handlers
	//
	private void handleResize(ComponentEvent e)
	{
		// resizing needs no extra work
	}
}
