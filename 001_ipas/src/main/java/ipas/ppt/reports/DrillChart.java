package ipas.ppt.reports;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

import drasanor.py3dtools.drill.CastList;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPage;
import drasanor.py3dtools.drill.ImageProp;
import drasanor.py3dtools.drill.PagePropList;
import drasanor.py3dtools.drill.PageTab;
import drasanor.py3dtools.drill.Performer;
import drasanor.py3dtools.drill.Prop;
import drasanor.py3dtools.drill.TextProp;
import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridOverlayPainter;
import drasanor.py3dtools.utils.FloatPoint;

/**
 * A JPanel showing the essential parts of an IPAS drill: grid,
 * symbols, and props.  Painting is done via print(Graphics).
 */
public class DrillChart extends JPanel {
  /**
   * Fields below hold print state; set them through the mutators before calling print(Graphics),
   * which reads them all in a single pass.
   */
  private Drill drill;  // the source drill
  private int primaryPage;
  private int secondaryPage;
  private int pathMode;
  private GridOverlayPainter gridOverlayPainter = null;
  private GridMetrics gridMetrics = null;
  
  private float fontFactor = 1; // scale label and symbol font
  private boolean markCenter = false;  // paint plain dots at primary page positions
  private boolean performerView = false;  // false = ref view; true = cast view
  private boolean includeLabels = true;      // include initials
  private boolean allSymbolsBlack = true;    // use performer colors or black
  private boolean bestQuality = true;        // scale text prop fonts by fontFactor
  private boolean includeText = true;        // include prop tools
  /**
   * secondarySize and secondaryRadius are kept in step by setSecondaryInfo; a size of 2 gives a
   * radius of 1, so a dot is centered on its point.
   */
  private int secondarySize = 2;             // width/height of second marks
  private int secondaryRadius = 1;           // radius of second marks (1/2 secondarySize)
  private Color secondaryColor = Color.black;
  private Font labelFont;
  private Font symbolFont;
  /**
   * Any mix of the letters selects what fitView bounds; an empty string leaves the grid metrics
   * untouched.
   */
  private String sizeToFitOptions = "";  // L=landmarks, P=primary performers, S=secondary performers, T=text props
  private boolean demo;
  private FloatPoint[] path = null;

  public DrillChart() {
    try {
      init();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

/** Initialize a DrillChart to show a 'primary' page showing the symbols in drill
 * positions, and a 'secondary" page showing the dots in drill positions  - see 
 * PageTab.PRINT_XXX codes.
 * @param drill IPAS Drill
 * @param primarySymbolsAt primary page number
 * @param secondaryDotsAt secondary page number
 * @param pathMode desired print mode: only primary; symbol at primary and
 * midpoint, no midpoints, all midpoints
 * @param demo if true, the chart is overwritten with "SAMPLE"
 */
  public DrillChart(Drill drill, int primarySymbolsAt, int secondaryDotsAt, int pathMode, boolean demo) {
    // The font fields are derived from the drill here, so the drill must be non-null; this
    // constructor does not call init().
    this.drill = drill;
    this.primaryPage = primarySymbolsAt;
    this.secondaryPage = secondaryDotsAt;
    this.pathMode = pathMode;
    this.demo = demo;
    
    setDoubleBuffered(false);  // not needed; making user non-visible
    setOpaque(false);          // ""
    setLayout(null);
    
    // alter drill's fonts according to fontFactor
    labelFont = new Font(drill.labelFont.getFontName(), drill.labelFont.getStyle(), 
      Math.round(drill.labelFont.getSize() * fontFactor));
    symbolFont = new Font(drill.symbolFont.getFontName(), drill.symbolFont.getStyle(), 
      Math.round(drill.symbolFont.getSize() * fontFactor));
  }

  private void init() throws Exception {
  }
  
  /** Adjusts grid metrics to show the objects selected by sizeToFitOptions.
   */
  private void fitView() {
    // Extremes start inverted so the first point seen replaces them. If no option adds a point,
    // they stay at the float limits and the grid metrics are left untouched.
    float hMin = Float.MAX_VALUE;  // world coordinates extremes
    float hMax = -Float.MAX_VALUE;
    float vMin = Float.MAX_VALUE;
    float vMax = -Float.MAX_VALUE;
    // include the bottom border when landmarks are requested
    if (sizeToFitOptions.indexOf('L') != -1) {
      // Only vMax is seeded, so the bottom border plus 1.5 yards is kept in view. Any performer
      // further down still raises it.
      vMax = gridOverlayPainter.getBottomBorderYds() + 1.5f;
    }
    // size to fit performer locations on primary page
    if (sizeToFitOptions.indexOf('P') != -1) {
      DrillPage drillPage = drill.pageAt(primaryPage);
      int len = drillPage.size();
      for (int i = 0; i < len; i++) {
        Performer performer = drillPage.performerAt(i);
        if (!performer.isHidden()) {
          if (hMin > performer.location.x) hMin = performer.location.x;
          if (hMax < performer.location.x) hMax = performer.location.x;
          if (vMin > performer.location.y) vMin = performer.location.y;
          if (vMax < performer.location.y) vMax = performer.location.y;
        }  // end if !isHidden()
      } // end for
    } // end if 'P' in sizeToFitOptions
    // size to fit performer locations on secondary page
    if (sizeToFitOptions.indexOf('S') != -1 && secondaryPage != -1) {
      DrillPage drillPage = drill.pageAt(secondaryPage);
      int len = drillPage.size();
      for (int i = 0; i < len; i++) {
        Performer performer = drillPage.performerAt(i);
        if (!performer.isHidden()) {
          if (hMin > performer.location.x) hMin = performer.location.x;
          if (hMax < performer.location.x) hMax = performer.location.x;
          if (vMin > performer.location.y) vMin = performer.location.y;
          if (vMax < performer.location.y) vMax = performer.location.y;
        }  // end if !isHidden()
      } // end for
    } // end if 'S' in sizeToFitOptions
    // size to fit text prop locations on primary page
    if (sizeToFitOptions.indexOf('T') != -1) {
      // process only text prop tools on primary page
      DrillPage drillPage = drill.pageAt(primaryPage);
      PagePropList propList = drillPage.getPropList();
      if (propList != null) {
        int len = propList.size();
        for (int i = 0; i < len; i++) {
          Prop prop = propList.propAt(i);
          // The screen point is refreshed even though only world locations are read below, so prop
          // screen state matches the current metrics.
          prop.recalcScreenPoint(gridMetrics);  // because prop may have moved
          if (prop.isType(TextProp.TEXT_PROP_MASK)) {
            FloatPoint[] locations = ((TextProp)prop).location;  // uses WORLD coordinates
            for (int j = 0; j < locations.length; j++) {
              if (hMin > locations[j].x) hMin = locations[j].x;
              if (hMax < locations[j].x) hMax = locations[j].x;
              if (vMin > locations[j].y) vMin = locations[j].y;
              if (vMax < locations[j].y) vMax = locations[j].y;
            } //  end for locations == loc
          }  // end if isInstance(TEXT_PROP_MASK)
        }  // end for prop == props
      } //  end propList exists
    } // end if (sizeToFitOptions.indexOf('T') != -1)
    if (hMin > hMax || vMin > vMax) {
      return;  // nothing to fit
    }
    // translate point to origin
    gridMetrics.sizeToFit(hMin, vMin, hMax, vMax, 2.5f);  // margin of 2.5 yards
    // The centre is truncated to whole yards. For example, an hMin of -3.0 and an hMax of 8.0 sum
    // to 5.0, which becomes 5, halved to 2 by integer division.
    int xOffset = new Float(hMin+hMax).intValue()/2;  // xValue of center
    int yOffset = new Float(vMin+vMax).intValue()/2;  // yValue of center
    // Cast view flips the field, so the offset sign flips with it to keep the same centre in view.
    if (performerView) {
      gridMetrics.setXYoffset(xOffset, yOffset);
    }
    else {
      gridMetrics.setXYoffset(-xOffset, -yOffset);
    }
    // recalculate the grid and symbols screen locations
    gridOverlayPainter.recalcScreenPoints();
  }
  
/** Draws symbols and initials/jersey numbers according to current initial labeling,
 * fontFactor, cast view, and symbol color values.
 */
  private void paintSymbols(Graphics g, int count) {
    DrillPage drillPage = drill.pageAt(count);
    if (drillPage == null) {
      return;
    }
    // Each painter sets the inversion itself, because paintSample may leave it cleared.
    gridMetrics.setInverted(performerView);  // set align of symbols unicode
    int len = drillPage.size();
    // paint initials if labels are included
    if (includeLabels) {
      CastList drillCastList = drill.getCastList();
      g.setFont(labelFont);
      g.setColor(Color.black);
      for (int i = 0; i < len; i++) {
        Performer performer = drillPage.performerAt(i);
        performer.recalcScreenPoint(gridMetrics);  // recalc symbol screen location
        drillCastList.printByPerformer(g, gridMetrics, performer);
      }
    }
    // paint symbols, possibly in color
    g.setFont(symbolFont);   // set symbol painting properties
    FontMetrics fm = g.getFontMetrics();
    // A half ascent less one pixel, with half the string width, centers the glyph on the
    // performer's screen point.
    int yOffset = fm.getAscent()/2 - 1;
    g.setColor(Color.black);
    for (int i = 0; i < len; i++) {
      Performer performer = drillPage.performerAt(i);
      performer.recalcScreenPoint(gridMetrics);  // recalc symbol screen location
      // The colour is set only when needed. In all-black mode the single setColor above holds for
      // every symbol.
      if (!allSymbolsBlack) {
        g.setColor(drillPage.getPerformerColor(performer));  // for symbol coloring
      }
      int xOffset = fm.stringWidth(new StringBuffer().append(performer.symbol).append("").toString())/2;
      performer.paintSymbol(g, gridMetrics, xOffset, yOffset);  // offsets center the symbol
    }
  }

  private void paintSample(Graphics g) {
    gridMetrics.setInverted(false);
    // This assumes square pixels; xPixelsPerYard is used for both the width and the height of the
    // box.
    int tenYards = new Float(gridMetrics.xPixelsPerYard * 10).intValue();
    // The box spans world (-25,-10) to (25,10), that is 5 by 2 ten-yard units around the origin,
    // and is inset by one pixel.
    Point upLeftRect = gridMetrics.worldToScreen(new FloatPoint(-25f, -10f));
    g.setColor(Color.white);
    g.fillRect(upLeftRect.x+1, upLeftRect.y+1, tenYards*5 -1, tenYards*2 - 1);
    // centered-draw SAMPLE text at origin
    g.setColor(Color.black);
    g.setFont(new Font("Dialog", Font.BOLD, 72));
    FontMetrics fm = g.getFontMetrics();
    Point centerPt = gridMetrics.worldToScreen(new FloatPoint(0f, 0f));
    int x = centerPt.x - fm.stringWidth("SAMPLE")/2;
    // Subtracting leading from ascent before halving centers the text's cap height on the origin.
    int y = centerPt.y + (fm.getAscent() - fm.getLeading())/2;
    g.drawString("SAMPLE", x, y);
  }
    
/** Draws various property tools according to the quality setting and
 * prop tool setting.
 */
  private void paintProps(Graphics g, int count) {
    if (!includeText) {
      return;
    }
    DrillPage drillPage = drill.pageAt(count);
    if (drillPage == null) {
      return;
    }
    PagePropList propList = drillPage.getPropList();
    if (propList == null) {
      return;
    }
    gridMetrics.setInverted(performerView);  // set screen align of symbols
    g.setColor(Color.black);
    int siz = propList.size();
    for (int i = 0; i < siz; i++) {
      Prop prop = propList.propAt(i);
      prop.recalcScreenPoint(gridMetrics); // because prop may have moved
      // The text prop's font size is changed in place for painting and then restored, so the prop
      // keeps its stored size. If paint throws, the scaled size is left behind.
      if (bestQuality && prop.isType(TextProp.TEXT_PROP_MASK)) {
        TextProp tProp = (TextProp)prop;
        int hold = tProp.fontSize;
        tProp.fontSize = Math.round(tProp.fontSize * fontFactor);
        prop.paint(g, gridMetrics);
        tProp.fontSize = hold;
      }
      else if (prop.isType(ImageProp.IMAGE_PROP_MASK)) {
        prop.paint(g, drillPage, gridMetrics);
      }
      else {
        prop.paint(g, gridMetrics);
      }
    }
  }

  /** Paints dots in Performer.location's.  Includes hidden performers.
   */
  private void paintDots(Graphics g, int count) {
    DrillPage drillPage = drill.pageAt(count);
    if (drillPage == null) {
      return;
    }
    if (!allSymbolsBlack) {
      g.setColor(secondaryColor);
    }
    else {
      g.setColor(Color.black);
    }
    gridMetrics.setInverted(performerView);  // set screen align of symbols
    int len = drillPage.size();
    for (int i = 0; i < len; i++) {
      Performer performer = drillPage.performerAt(i);
      performer.recalcScreenPoint(gridMetrics);
      Point pt = performer.getScreenPoint(gridMetrics);
      // The oval starts at the radius before the point so it is centered. For odd sizes, integer
      // halving shifts it up and left by half a pixel.
      g.fillOval(pt.x - secondaryRadius, pt.y - secondaryRadius, secondarySize, secondarySize);
    }
  }
  
  private void paintPath(Graphics g, int count) {
    if (path == null) {
      return;
    }
    if (path.length == 0) {
      return;
    }
    // path exists.  Let's 'find' the spotlit Performer on this drillGrid page
    // if it exists.  We'll compare that location against the end points
    // for special case handling
    Performer performer = drill.findPerformerAt(drill.getSpotlitPerformer(), count);
    // A point of (0,0) stands for "no performer", so start or end markers at screen (0,0) are also
    // skipped.
    Point pt = new Point(0, 0);  // a real point to make testing easier
    if (performer != null) {
      pt = performer.getScreenPoint(gridMetrics);
    }
    int w = 20;  // recangle width
    int w2 = 10; // half rect width
    g.setColor(Color.red);
    // paint the straight lines between consecutive path points
    for (int i = 1; i < path.length; i++) {
      Point p1 = gridMetrics.worldToScreen(path[i]);
      Point p2 = gridMetrics.worldToScreen(path[i-1]);
      g.drawLine(p1.x, p1.y, p2.x, p2.y);
    }
    // mark the start with a square and the end with a filled circle,
    // unless the spotlit performer is at that point
    Point p1 = gridMetrics.worldToScreen(path[0]);
    // The marker is skipped where the spotlit performer already stands, so the spotlight circle is
    // not hidden.
    if (!pt.equals(p1)) {
      g.drawRect(p1.x - w2, p1.y - w2, w, w);
    }
    p1 = gridMetrics.worldToScreen(path[path.length -1]);
    if (!pt.equals(p1)) {
      g.fillOval(p1.x - w2, p1.y - w2, w, w);
    }
  }

  /** Paints "dots" in Performer.location's.  Includes hidden performers.
   */
  private void paintPlainDots(Graphics g, int count) {
    DrillPage drillPage = drill.pageAt(count);
    if (drillPage == null) {
      return;
    }
    if (!allSymbolsBlack) {
      g.setColor(secondaryColor);
    }
    else {
      g.setColor(Color.black);
    }
    gridMetrics.setInverted(performerView);  // set screen align of symbols
    int len = drillPage.size();
    for (int i = 0; i < len; i++) {
      Performer performer = drillPage.performerAt(i);
      performer.recalcScreenPoint(gridMetrics);
      Point pt = performer.getScreenPoint(gridMetrics);
      // This is a fixed 2x1 mark drawn from the point, not centered, and independent of
      // secondarySize.
      g.fillOval(pt.x , pt.y, 2, 1);
    }
  }
  
  private void paintSpotlight(Graphics g, int count) {
    if (drill.getSpotlitPerformer() == -1) {
      return;  // none spotlit
    }
    int w = 30;  // recangle width
    int w2 = 15; // half rect width
    Performer performer = drill.findPerformerAt(drill.getSpotlitPerformer(), count);
    if (performer == null) {
      return;  // spotlit performer not on this page
    }
    Point pt = performer.getScreenPoint(gridMetrics);
    g.setColor(Color.red);
    // Four nested ovals, each one pixel inward, give a ring about 4 px thick.
    for (int i = 0; i < 4; i++) {   // 4x narrow line
      g.drawOval(pt.x - w2 + i, pt.y - w2 + i, w - i*2, w - i*2);
    }
  }
  
/** Paint grind, symbols, and props in order as prescribed with this 
 * class' state print flags.
 */
  public void print(Graphics g) {
    // The fit is recomputed on every print, because performers and props may have moved since the
    // last one.
    if (sizeToFitOptions.length() > 0) {
      fitView();
    }
    if (gridOverlayPainter != null) {
      gridOverlayPainter.setFloorCoverLocation();
      gridOverlayPainter.paint(g);
    }
    // Layer order matters: grid, symbols, dots, props, path, spotlight, then the sample overlay on
    // top of everything.
    paintSymbols(g, primaryPage);
    if (markCenter) {
      paintPlainDots(g, primaryPage);
    }
    if (pathMode == PageTab.PRINT_ALL_PATHS) {
      // Every page strictly between secondary and primary is dotted; nothing is drawn unless
      // secondaryPage < primaryPage.
      for (int i = secondaryPage + 1; i < primaryPage; i++) {
        paintPlainDots(g, i);
      }
    }
    paintDots(g, secondaryPage);
    if (pathMode == PageTab.PRINT_MIDPATH) {
      // paint half-way dots between the two, primary and secondary, pages
      paintDots(g, Math.round((primaryPage + secondaryPage) /2));
    }
    paintProps(g, primaryPage);
    paintPath(g, primaryPage);
    paintSpotlight(g, primaryPage);
    // paint the sample overlay for obscured drills or the demo version
    if (drill.obscurePrintout | demo) {
      paintSample(g);
    }
  }

/*-----------------------------------
 * Accessors and Mutators
 *-----------------------------------*/
  
  public void setGridOverlayPainter(GridOverlayPainter gridOverlayPainter) {
    this.gridOverlayPainter = gridOverlayPainter;
    // Fit and painting both read the metrics cached from this painter; setting a new painter
    // replaces them.
    this.gridMetrics = gridOverlayPainter.getGridMetrics();
  }
  
  public GridOverlayPainter getGridOverlayPainter() {
    return gridOverlayPainter;
  }

/** Sets the state flag for painting plain dots at the
 * primary page positions.
 */
  public void setMarkCenter(boolean value) {
    this.markCenter = value;
  }

/** Sets the state flag for painting initials labels.
 */
  public void setIncludeLabels(boolean value) {
    this.includeLabels = value;
  }

/** Sets symbol paint mode to black if value = true
 * or color if false.
 */
  public void setAllSymbolsBlack(boolean value) {
    this.allSymbolsBlack = value;
  }
  
/** Sets the view to Performer (true) or Reference (false)
 * view.
 */
 public void setPerformerView(boolean value) {
    this.performerView = value;
  }

/**
 * Quality related to text prop font size accuracy:
 * true scales text prop fonts by the font factor
 */
  public void setBestQuality(boolean value) {
    this.bestQuality = value;
  }
 
/** Sets the state flag for painting prop tools.
 */
  public void setIncludeText(boolean value) {
    this.includeText = value;
  }
  
  /** Turns on or off the "sizeToFit" functionality, using a topic
   * string indicating any combinations of (L)andmarks, (P)rimary performers,
   * (S)econdary performers, or (T)ext props.  Set once before printing.  Use
   * "" options to stop adjust-screens.
   */
    public void setSizeToFitOptions(boolean enabled, String options) {
      if (!enabled) {
        // Disabling clears the options, so print skips fitView entirely.
        options = "";
      }
      this.sizeToFitOptions = options;
    }

  public void setSecondaryInfo(Color color, int size) {
    secondaryColor = color;
    secondarySize = size;
    // Integer halving: a size of 3 gives a radius of 1, so the dot sits one pixel off centre.
    secondaryRadius = size / 2;
  }

  /** Change the font of labels and symbols using a point factor, eg: 0.7 to make
   * about 2/3 the current font size, 1 to use full font size.
   */
    public void setFontFactor(float value) {
      fontFactor = value;
      // The fonts are rebuilt from the drill's originals, so successive factors do not compound.
      // For example, 12 pt with 0.7 gives round(8.4), which is 8.
      labelFont = new Font(drill.labelFont.getFontName(), drill.labelFont.getStyle(), 
          Math.round(drill.labelFont.getSize() * fontFactor));
      symbolFont = new Font(drill.symbolFont.getFontName(), drill.symbolFont.getStyle(), 
          Math.round(drill.symbolFont.getSize() * fontFactor));
    }

    public void setPath(FloatPoint[] path) {
      this.path = path;
    }

}
