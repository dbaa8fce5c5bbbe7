/*
 * Draws one view of a drill over a grid using an offscreen image. The inherited grid image is
 * copied in first, then props, labels, spotlights and performer symbols are painted on top, and
 * the result is drawn to the screen. Drill listener events and the setters only set
 * performersInvalid and call repaint. paint rebuilds the image only while that flag or the grid's
 * invalid state is set. View mode 0 shows the primary anchor page over small dots for the
 * secondary page; any other mode shows the marker page at a given frame. processAnchorsMoved and
 * processMarkerMoved supply those page numbers and frame positions.
 */
package drasanor.py3dtools.stage;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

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

public class StagePanel extends GridPanel {

   //the anchor points (page #s)
   private int primaryPageNum = 0;
   /**
    * Starts at -1, before any anchors are set; the drill listener compares page-change events
    * against it and updateOffscreen looks it up with drill.pageAt.
    */
   private int secondaryPageNum = -1;
   /**
    * Page number painted when viewMode is not 0.
    */
   private int markerCount = 0;
 //animation viewing
   private int viewMode = 0;
   private int direction = 0;

   /**
    * Source of pages, cast list, fonts and spotlight state; only the two-argument constructor sets
    * it.
    */
   private Drill drill;  //for page paint

   //offscreen components
   private java.awt.Graphics offscreenGraphics = null;
   /**
    * Built by createOffscreen to the grid metrics' size and drawn to the screen by paint.
    */
   private java.awt.Image    offscreenImage = null;

   //performers invalidate
   private boolean performersInvalid = true;
   /**
    * Labels are painted only when this is set and a cast list is passed to paintPerformers.
    */
   private boolean showLabels   = true;
   /**
    * Governs text and arrow props; showProps governs image props.
    */
   private boolean showText     = true;
   private boolean showProps    = true;

   //settings preferences
   private int secondarySymbolSize = 2;
   /**
    * Half the symbol size by integer division, used to centre the dot: size 5 gives radius 2.
    */
   private int secondarySymbolRadius = 1;
   private Color secondarySymbolColor = Color.blue;
   /**
    * Frame within the current count and the number of frames per count for animation mode.
    * processAnchorsMoved resets both to 0, which makes animation painting fall back to the static
    * path.
    */
   private int frameIn = 0;
   private int framesPerCount = 0;

 //Constructors
  public StagePanel() {
     // No drill is attached, so no listener is registered and the secondary symbol settings keep
     // their field defaults.
     try  { initComponents(); }
     catch(Exception ex) { ex.printStackTrace(); }
  }
  public StagePanel(GridMetrics gridMetrics, Drill drill) {
     super(gridMetrics);
     this.drill = drill;
     // Exceptions are only printed, so a failure in applySettings leaves the default symbol
     // settings in place and skips listener registration.
     try  {
        initComponents();
        applySettings(drill.getParams());
        addListeners(drill);
     }
     catch(Exception ex) { ex.printStackTrace(); }
  }
  ///////////////////////////////////////////////////////////////////////////////
  /// Initialize the StagePanel's components.                                ///
  ///////////////////////////////////////////////////////////////////////////////
  private void initComponents() throws Exception {
 }
  ///////////////////////////////////////////////////////////////////////////////
  /// Apply the settings to use for painting secondary symbols               ///
  ///////////////////////////////////////////////////////////////////////////////
  private void applySettings(Param3D params){
      secondarySymbolSize = params.getConstantInt("SECONDARY_SYMBOL_SIZE");
      secondarySymbolColor = params.getConstantColor("SECONDARY_SYMBOL_COLOR");
      // Radius is derived from the size here and again in processSettingsChanged, so the two
      // always change together.
      secondarySymbolRadius = secondarySymbolSize / 2;
  }
  ///////////////////////////////////////////////////////////////////////////////
  /// Add a listener to the Drill to repaint on drill changes.               ///
  ///////////////////////////////////////////////////////////////////////////////
  private void addListeners(Drill drill){
      drill.addDrillListener(new DrillListener() {
        private final StagePanel stagePanel = StagePanel.this;
        public void gridModelChanged(DrillEvent e){
           // A new grid model is handed to the inherited setModel.
           stagePanel.setModel(e.getGridModel());
        }
        public void pageChanged(DrillEvent e) {
           // Only edits to the primary or secondary anchor page cause a repaint.
           if (e.getPageNum() == stagePanel.primaryPageNum |
               e.getPageNum() == stagePanel.secondaryPageNum)
              stagePanel.invalidatePerformers();
        }
        public void drillPreferencesChanged(DrillEvent e) {
           stagePanel.invalidatePerformers();
        }
        public void propsChanged(DrillEvent e)   {
           // Prop edits cannot change the picture while props and text are both hidden, so they
           // trigger no repaint then.
           if (stagePanel.showProps || stagePanel.showText) stagePanel.invalidatePerformers();
        }
        public void spotlightChanged(DrillEvent e) {
           stagePanel.invalidatePerformers();
        }
     });
  }
  /**
   *  Sets up the offscreen graphics
   */
  private void createOffscreen() {
     // Without grid metrics there is no size to build the image from.
     if (metrics == null) return;
     // The image is kept while it matches the grid size and rebuilt when the size changes.
     if (offscreenImage != null && offscreenImage.getWidth(null) == metrics.getSize().width
         && offscreenImage.getHeight(null) == metrics.getSize().height) return;
     // createImage returns null until the component is displayable; the image is then built on a
     // later call.
     Image image = createImage(metrics.getSize().width,metrics.getSize().height);
     if (image == null) return;
     // The graphics of the image being replaced is disposed before the new one is taken.
     if (offscreenGraphics != null) offscreenGraphics.dispose();
     offscreenImage = image;
     offscreenGraphics = offscreenImage.getGraphics();
  }
  /////////////////////////////////////////////////////////////////////////////////////////
  ///Utility methods--------------------------------------------------------------------///
  ////////////////////////////////////////////////////////////////////////////////////////
  private void paintProps(Graphics g, DrillPage drillPage) {
      // Props are painted in two passes: image props first, then text and arrow props, so text
      // lands on top of images.
      PagePropList   propList = drillPage.getPropList();
      if (propList == null)
         return;

      ImageProp      imageProp;
      int            siz = propList.size();
      g.setColor (Color.black);
      if (showProps) {
         for (int i = 0; i < siz; i++) {
            Prop           prop = propList.propAt (i);
            if (prop == null)
               continue;
            if (prop.getPropType () == ImageProp.IMAGE_PROP_MASK) {
               imageProp = (ImageProp) prop;
               // The screen point is computed from the metrics only once, while it is still null.
               if (imageProp.screenPoint == null)
                  imageProp.recalcScreenPoint (metrics);
               prop.paint (g, drillPage, metrics);
            }
         }
      }

      Prop            prop;
      if (showText) {
         for (int i = 0; i < siz; i++) {
            prop = propList.propAt (i);
            if (prop == null)
               continue;
            int            propType = prop.getPropType ();
            // Text and arrow props are picked out by comparing the prop type with each mask.
            if (propType == TextProp.TEXT_PROP_MASK | propType == ArrowProp.ARROW_PROP_MASK)
               prop.paint (g, metrics);
         }
      }
   }
   private void paintSpotlight(Graphics g, Performer performer, int size){
     // The orange spotlight is drawn before the performer's symbol so the symbol appears on top of
     // it.
     g.setColor (Color.orange);
     performer.paint (g, metrics,size);
   }
   private void paintSpotlight(Graphics g, Performer performer, int size, int frame){
     g.setColor (Color.orange);
     performer.paint (g, metrics,size,frame);
   }
   private void paintPerformers (Graphics g, DrillPage drillPage, CastList drillCastList){
      if (drillPage == null)
         return;
      paintProps (g, drillPage);
      int            len = drillPage.size ();
      if (showLabels && drillCastList != null) {
         // In static painting, labels are drawn for frame 0.
         g.setFont (drill.labelFont);
         for (int i = 0; i < len; i++)
            drillCastList.paintByPerformer (g, metrics, drillPage.performerAt (i), 0);
      }
      // now paint the symbol for each
      g.setFont (drill.symbolFont);
      FontMetrics    fm = g.getFontMetrics();
      // The offsets centre the 'X' glyph on the performer's point. For example, a width of 10 and
      // an ascent of 12 give xOffset 5 and yOffset 6, then 7 on an inverted grid or 5 otherwise.
      int xOffset = fm.stringWidth ("X") / 2;
      int yOffset = fm.getAscent () / 2;
      if (metrics.isInverted ())	// if inverted then reverse offsets
         yOffset++;
      else
         yOffset--;
      char[]         charArray = { 'X' };

      for (int i = 0; i < len; i++) {
         Performer performer = drillPage.performerAt (i);
         // The spotlight changes the colour, so the performer's page colour is set after it.
         if (drill.isPerformerSpotlighted(performer)) {
             paintSpotlight(g,performer,16);
         }
         g.setColor (drillPage.getPerformerColor (performer));
         performer.paintSymbol (g, metrics, xOffset, yOffset, charArray);
      }
   }

   private void paintPerformers (Graphics g, DrillPage drillPage) {
      paintPerformers(g,drillPage,null);
   }
   private void paintPerformers(Graphics g, DrillPage drillPage, int frame, int totalFrames, CastList drillCastList) {
    if (drillPage == null)
        return;
    // When there are 0 or 1 frames per count, such as after processAnchorsMoved, the static
    // painting is used instead.
    if (totalFrames <= 1){
      paintPerformers(g,drillPage, drillCastList);
      return;
    }
    paintProps(g,drillPage);

      // Offsets are measured with the symbol font before the label loop switches fonts; the symbol
      // font is set again before the symbols are drawn.
      g.setFont(drill.symbolFont);
      FontMetrics    fm = g.getFontMetrics ();
      int xOffset = fm.stringWidth("X") / 2;
      int yOffset = fm.getAscent() / 2;
      // if inverted then reverse offsets
      if(metrics.isInverted())
          yOffset++;
      else
          yOffset--;

      int             len = drillPage.size ();
      if (showLabels && drillCastList != null) {
        g.setFont(drill.labelFont);
        for(int i = 0; i < len; i++)
            drillCastList.paintByPerformer(g, metrics, drillPage.performerAt(i), frame);

      }
      //paint the symbol for each at the given frame
      g.setFont (drill.symbolFont);
      char[] charArray = { 'X' };
      for (int i = 0; i < len; i++) {
        Performer performer = drillPage.performerAt(i);
        if (drill.isPerformerSpotlighted(performer))
            paintSpotlight(g,performer,20,frame);

        // Colour and position are both looked up for the given frame.
        g.setColor (drillPage.getPerformerColor(performer,frame));
        performer.paintSymbol (g, metrics, xOffset, yOffset, charArray, frame);
      }
  }
   /**
    * Draws each visible performer on the secondary page as a small filled dot in the secondary
    * colour.
    */
   private void paintSecondarySymbols (Graphics g, DrillPage drillPage) {
      if (drillPage == null)
         return;

      // now paint the symbol for each
      g.setColor (secondarySymbolColor);
      int len = drillPage.size ();
      for (int i = 0; i < len; i++) {
         Performer      performer = drillPage.performerAt (i);
  	   if(performer.isVisible()) {
          //paint spotlight first
           if (drill.isPerformerSpotlighted( performer)) {
             paintSpotlight(g,performer,12);
             //return to secondary color
             g.setColor(secondarySymbolColor);
          }
          Point pt = performer.getScreenPoint(metrics);
          // Subtracting the radius centres the dot on the performer's screen point.
          g.fillOval(pt.x - secondarySymbolRadius, pt.y - secondarySymbolRadius,
                     secondarySymbolSize, secondarySymbolSize);
         }
      }
   }
   /**
    *  Redraws the grid and performers into the offscreen image
    */
   private void updateOffscreen () {
      createOffscreen ();
      // The grid image is regenerated first so the copy below uses the current grid.
      if (isGridInvalid ())
      {
         validateGrid ();
      }
      // Copying the grid over the whole image erases the performers from the previous pass.
      if (getOffscreenGrid () != null)
         offscreenGraphics.drawImage (getOffscreenGrid (), 0, 0, this);

      if (viewMode == 0){
        // Secondary dots are painted first so primary symbols overlap them.
        paintSecondarySymbols(offscreenGraphics,drill.pageAt(secondaryPageNum));
        paintPerformers (offscreenGraphics, drill.pageAt (primaryPageNum),
                         drill.getCastList());
      }else
        paintPerformers(offscreenGraphics,drill.pageAt(markerCount),frameIn,framesPerCount,
                          drill.getCastList());
      performersInvalid = false;
   }
   /**
    *  Invalidate the performers so that they will be repainted
    */
   public void invalidatePerformers () {
      performersInvalid = true;
      repaint ();
   }
  public void paint (Graphics g) {
      // Falls back to GridPanel's own painting while no offscreen grid image exists.
      if (getOffscreenGrid() == null)
		super.paint(g);
      // Otherwise the existing image is reused, so repaints with nothing changed skip all drill
      // painting.
      if(performersInvalid | isGridInvalid())
         updateOffscreen ();
      g.drawImage (offscreenImage, 0, 0, this);

   }
   /**
    *  Sets the 'viewMode' of this StagePanel.
    */
   public void setViewMode (int viewMode) {
      this.viewMode = viewMode;
      invalidatePerformers();
   }
   /**
    * Get the viewing mode of this stage
    */
   public int getViewMode(){return viewMode;}
   /**
    *  Set whether to show props
    */
   public void setShowProps (boolean showProps) {
      this.showProps = showProps;
      invalidatePerformers ();
   }
   public void setShowLabels (boolean showLabels){
    this.showLabels = showLabels;
    invalidatePerformers();
   }
   public void setShowText(boolean showText){
    this.showText = showText;
    invalidatePerformers();
   }
   /**
    *  Invalidate the grid and the performers
    */
   public void invalidateGrid () {
      // Redrawing the grid also erases the performers, so they are invalidated too.
      super.invalidateGrid ();
      invalidatePerformers ();
   }
   /**
    *  Set the size of this Panel
    */
   public void setSize (int width, int height) {
      super.setSize (width, height);
      // createOffscreen replaces an existing image whose size no longer matches.
      createOffscreen ();
      invalidateGrid ();
   }
  /**
   * Apply new secondary symbol settings and repaint if they changed
   */
  public void processSettingsChanged( int secondarySize, Color secondaryColor){
       int holdSize = secondarySymbolSize;
       Color holdColor = secondarySymbolColor;
       secondarySymbolSize = secondarySize;
       secondarySymbolRadius = secondarySymbolSize/2;
       secondarySymbolColor = secondaryColor;
       // The new values are stored either way; a repaint happens only when the size or colour
       // actually differs.
       if (holdSize == secondarySymbolSize && holdColor.equals(secondarySymbolColor)) return;
       //they have changed repaint
       invalidatePerformers();
  }
  public void processAnchorsMoved(int primaryCount, int secondaryCount, int direction){
       this.primaryPageNum = primaryCount;
       this.secondaryPageNum = secondaryCount;
       this.direction = direction;
       // Resetting framesPerCount to 0 makes any animation-mode paint use the static path until
       // processMarkerMoved supplies frames.
       frameIn=0;
       framesPerCount=0;
       invalidatePerformers();
  }
  public void processMarkerMoved(int markerCount, int frameIn, int framesPerCount){
       this.markerCount = markerCount;
       this.frameIn =frameIn;
       this.framesPerCount = framesPerCount;
       invalidatePerformers();
  }
//end of class
}
