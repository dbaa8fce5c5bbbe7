/*
 * Turns a field coordinate into a text position measured in steps from the nearest divider line.
 * horizontal measures x against the closest vertical major or hash divider of the overlay painter,
 * and vertical measures y against the closest horizontal one. Each converts the yard difference to
 * steps with the grid metrics' steps-per-yard, truncates the result to the current resolution,
 * then adds a relation word, a side term and the divider's marker. The resolution and the four
 * terms are the only state, set through setResolution and setTerms.
 */
package drasanor.py3dtools.utils;

import drasanor.py3dtools.grid.GridDivider;
import drasanor.py3dtools.grid.GridOverlayPainter;

public class CoordFormatter {

  /**
   * Resolution codes used by setResolution and getResolutionStr.
   */
  public static int WHOLE_STEP   = 0;
  public static int HALF_STEP    = 1;
  public static int QUARTER_STEP = 2;
  public static int EIGHTH_STEP  = 3;

  /**
   * Indexes accepted by getTerm.
   */
  public static int LEFT_TERM    = 0;
  public static int RIGHT_TERM   = 1;
  public static int TOP_TERM     = 2;
  public static int BOTTOM_TERM  = 3;

  private   int resolution  = QUARTER_STEP;
  private   String leftTerm   = "Left";
  private   String rightTerm  = "Right";
  private   String topTerm    = "Visitor";
  private   String bottomTerm = "Home";

  private GridOverlayPainter gridOverlayPainter;
  public CoordFormatter(GridOverlayPainter gridOverlayPainter){
    this.gridOverlayPainter = gridOverlayPainter;
  }
  /**
   * Scans every divider and keeps the major or hash divider of the given orientation whose yard is
   * closest to target. On a tie the first one found is kept, and null is returned when none match.
   */
  private GridDivider findDivider(int orient,float target){
    GridDivider lastDivider = null;
    float tDiff;
    float smallestDist = Float.MAX_VALUE;
    int len = gridOverlayPainter.size();

    for (int i=0; i < len; i++) {
      GridDivider divider = gridOverlayPainter.dividerAt(i);
      if ((divider.getType() == GridDivider.MAJOR |
           divider.getType() == GridDivider.HASH) &&
          divider.getOrientation() == orient) {
        tDiff = Math.abs(target - divider.getYard());
        if (tDiff < smallestDist) {
          smallestDist = tDiff;
          lastDivider = divider;
        }
      }
    }
    return lastDivider;
  }
  public String horizontal(float x){
    String horzMsg = "";
    float horzSteps;
    float horzYard;
    String horzMarker;

    GridDivider divider = findDivider(GridDivider.VERTICAL,x);
    if(divider != null){
      horzYard = divider.getYard();
      horzMarker = divider.getMarker();
    }else{
      // With no divider, x is measured from yard 0 with an empty marker.
      horzYard = 0.0f;
      horzMarker ="";
    }

    // For example, x 3.0 against a divider at yard 5.0 with 1.6 steps per yard gives |−2.0 × 1.6|
    // = 3.2 steps.
    horzSteps = Math.abs(((x-horzYard) * gridOverlayPainter.getGridMetrics().xStepsPerYard));

    // The step count is truncated, not rounded: at quarter resolution 3.2 / 0.25 = 12.8 becomes
    // 12, giving 3.0; at eighth resolution 25.6 becomes 25, giving 3.125.
    if(resolution == WHOLE_STEP){
      int h = new java.lang.Float(horzSteps).intValue();
      horzSteps = h;
    } else if(resolution == HALF_STEP){
      int h = new java.lang.Float(horzSteps/(float).5).intValue();
      horzSteps = h * (float).5;
    } else if (resolution == QUARTER_STEP){
      int h = new java.lang.Float(horzSteps/(float).25).intValue();
      horzSteps = h * (float).25;
    }else {
      int h = new java.lang.Float(horzSteps/(float).125).intValue();
      horzSteps = h * (float).125;
    }
    horzMsg = "on";
    if (horzSteps != 0){
      // Away from zero is "outside" and toward zero is "inside", judged by the divider's sign; a
      // count of 0 steps stays "on".
      if (horzYard < 0){
        if (x < horzYard) horzMsg = "outside";
        else if (x > horzYard) horzMsg = "inside";
      }else if (horzYard > 0){
        if (x > horzYard) horzMsg = "outside";
        else if (x < horzYard) horzMsg = "inside";
      }
    }
    // At yard 0 the relation word becomes "to" and the marker is phrased "of ...".
    if (horzYard == 0.0f){
        horzMsg = "to";
        horzMarker = "of " + horzMarker;
    }
    // The singular "stp" covers any count up to 1, including 0 and fractions.
    if(horzSteps <= (float)1.0)
        horzMsg = horzSteps + " stp " + horzMsg;
    else if (horzSteps > (float)1.0)
      horzMsg = horzSteps + " stps " + horzMsg;
    // The side term comes from the sign of x; x exactly 0 gets none.
    if (x < 0.000)
        horzMsg =  horzMsg + " " +leftTerm + " " + horzMarker + " yd ln";
    else if (x > 0.000)
        horzMsg = horzMsg + " " + rightTerm + " " + horzMarker + " yd ln";
    else
        horzMsg = horzMsg + " " + horzMarker + " yd ln";
   return  horzMsg;
  }
  public String vertical(float y){
      String vertMsg = "";
      float vertSteps;
      float vertYard;
      String vertMarker;

    GridDivider divider = findDivider(GridDivider.HORIZONTAL,y);
    if(divider != null){
      vertYard = divider.getYard();
      vertMarker = divider.getMarker();
    }else{
      vertYard = 0.0f;
      vertMarker ="";
    }

    // Same conversion as horizontal, using yStepsPerYard.
    vertSteps =  Math.abs(((y-vertYard) * gridOverlayPainter.getGridMetrics().yStepsPerYard));

    if(resolution == WHOLE_STEP){
      int v = new Float(vertSteps).intValue();
      vertSteps = v;
    } else if(resolution == HALF_STEP){
      int v = new Float(vertSteps/(float).5).intValue();
      vertSteps = v * (float).5;
    } else if (resolution == QUARTER_STEP){
      int v = new Float(vertSteps/(float).25).intValue();
      vertSteps = v * (float).25;
    }else {
      int v = new Float(vertSteps/(float).125).intValue();
      vertSteps = v * (float).125;
    }
     vertMsg = "on";
    // In both branches a y greater than the divider's yard is "in frnt of" and a smaller one is
    // "behind".
    if (vertSteps != 0){
      if (vertYard < 0){
        if(y < vertYard) vertMsg = "behind";
        else if(y > vertYard) vertMsg = "in frnt of";
      } else if (vertYard >= 0){
        if (y > vertYard) vertMsg = "in frnt of";
        else if(y < vertYard) vertMsg = "behind";
      }
    }
    // A count of 0 shows only "on", while any nonzero count, even 0.5, uses "stps".
    if (vertSteps != 0)
     vertMsg  = vertSteps + " stps " + vertMsg;

    // A null marker is treated as a hash: the top term is used for negative yards, the bottom term
    // for positive yards, and "middle field" at 0. Marker "0" names a side line, and any other
    // marker names a yard line.
    if ((vertMarker == null) & (vertYard < 0))
      vertMsg = vertMsg + " " + topTerm + " hash(@" + vertYard + ")";
    else  if((vertMarker == null) & (vertYard > 0))
      vertMsg = vertMsg + " " + bottomTerm + " hash(@" +vertYard + ")";
    else if ((vertMarker == null) & (vertYard==0))
      vertMsg = vertMsg + " "+ "middle field";
    else if (vertMarker.equals("0") & (vertYard > 0))
      vertMsg = vertMsg + " " + bottomTerm + " side line";
    else if (vertMarker.equals("0") & (vertYard < 0))
      vertMsg = vertMsg + " " + topTerm + " side line";
    else
      vertMsg = vertMsg + " " + vertMarker + " yard line";
    return vertMsg;
  }
  public String getTerm(int term){
    if(term == LEFT_TERM)
        return leftTerm;
    if(term == RIGHT_TERM)
        return rightTerm;
    if(term == TOP_TERM)
        return topTerm;
    if (term == BOTTOM_TERM)
        return bottomTerm;
     // Any unknown index gives an empty string.
     return "";
  }
  public void setResolution(int resolution) {
      this.resolution = resolution;
  }
  /**
   * Matching ignores case, and an unrecognised string leaves the resolution unchanged.
   */
  public void setResolution(String res){
      if (res.equalsIgnoreCase("whole")) setResolution(CoordFormatter.WHOLE_STEP);
      if (res.equalsIgnoreCase("half")) setResolution(CoordFormatter.HALF_STEP);
      if (res.equalsIgnoreCase("quarter")) setResolution(CoordFormatter.QUARTER_STEP);
      if (res.equalsIgnoreCase("eighth")) setResolution(CoordFormatter.EIGHTH_STEP);
  }
  public static String getResolutionStr(int res) {
      if(res == CoordFormatter.WHOLE_STEP) return "whole";
      if (res == CoordFormatter.HALF_STEP) return "half";
      if (res == CoordFormatter.QUARTER_STEP) return "quarter";
      // Codes outside the four constants give an empty string.
      if (res == CoordFormatter.EIGHTH_STEP) return "eighth";
      else return "";
  }
  public String getResolutionStr() {
      return getResolutionStr(resolution);
  }
  public void setTerms(String left,
                       String right,
                       String top,
                       String bottom) {
      leftTerm = left;
      rightTerm = right;
      topTerm = top;
      bottomTerm = bottom;

  }

}
