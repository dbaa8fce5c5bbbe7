package drasanor.py3dtools.utils;

import drasanor.py3dtools.grid.GridDivider;
import drasanor.py3dtools.grid.GridOverlayPainter;

/**
 * Interprets coordinates on the grid and formats them as readable field positions,
 * measured in steps from the nearest grid divider.  <p>
 */
public class CoordFormatter {

    // these constants state with what steps to measure the placement of an object on the 3D grid
    public static int WHOLE_STEP = 0;
    public static int HALF_STEP = 1;
    public static int QUARTER_STEP = 2;
    /**
     * Any resolution value other than the three above is treated as eighth steps by horizontal()
     * and vertical().
     */
    public static int EIGHTH_STEP = 3;
    
    // these constants define the identities of the four different sides of the football field
    public static int LEFT_TERM = 0;
    public static int RIGHT_TERM = 1;
    public static int TOP_TERM = 2;
    public static int BOTTOM_TERM = 3;
    
    // these members hold the current resolution, and the current term names
    private int resolution = QUARTER_STEP;
    private String leftTerm = "Left";
    private String rightTerm = "Right";
    private String topTerm = "Visitor";
    private String bottomTerm = "Home"; 
    private GridOverlayPainter gridPainter;

    public CoordFormatter(GridOverlayPainter gridOverlayPainter) {
        gridPainter = gridOverlayPainter;
    }

    // returns the major or hash divider of the given orientation that lies
    // closest to target, or null if there is none
    private GridDivider findDivider(int orient, float target) {
        GridDivider divider;
        GridDivider lastDivider = null;
        float dist, smallestDist = Float.MAX_VALUE;
    
        for (int i = 0, len = gridPainter.size(); i < len; i++) {
            divider = gridPainter.dividerAt(i);
    
            if ((divider.getType() == GridDivider.MAJOR)
                    | (divider.getType() == GridDivider.HASH)) { /* for each major or hash line */
                if (divider.getOrientation() == orient) { /* if it is the right orientation */
                    dist = Math.abs(target - divider.getYard());

                    if (dist < smallestDist) { /*
                                                 * if it is closer then the current smallestDist,
                                                 * update
                                                 */
                        smallestDist = dist;
                        lastDivider = divider;
                    }
                }
            }
        }
        return lastDivider;
    }

    /**
     * Describes x as steps from the nearest vertical divider, with the side term chosen by the
     * sign of x itself, not of the divider's yard.
     */
    public String horizontal(float x) {
        String horzMarker, horzMsg = "";
        float horzYard, horzSteps;
        int h;
        GridDivider divider;

        // find a divider
        divider = findDivider(GridDivider.VERTICAL, x);
    
        // if no grid divider was found, measure from yard zero
        if (divider != null) {
            horzYard = divider.getYard();
            horzMarker = divider.getMarker();
        } else {
            horzYard = 0.0f;
            horzMarker = "";
        }
    
        // calculate the number of steps there are
        horzSteps = Math.abs((x - horzYard) * gridPainter.getGridMetrics().xStepsPerYard);

        // make sure that horzSteps fall into the resolutions precision
        if (resolution == WHOLE_STEP) {
            h = (new Float(horzSteps)).intValue();
            horzSteps = (float)h;
        } else if (resolution == HALF_STEP) {
            h = (new Float(horzSteps / 0.5f)).intValue();
            horzSteps = (float)h * 0.5f;
        } else if (resolution == QUARTER_STEP) {
            // At quarter resolution, 5.6 / 0.25 = 22.4, truncated to 22, which gives 5.5 steps.
            h = (new Float(horzSteps / 0.25f)).intValue();
            horzSteps = (float)h * 0.25f;
        } else {
            h = (new Float(horzSteps / 0.125f)).intValue();
            horzSteps = (float)h * 0.125f;
        }
    
        // modifiers for each situation are set up at this time
        horzMsg = "on";
        // A distance that truncates to zero is reported as on the line even when x is not exactly
        // on it.
        if (horzSteps == 0) {
            return "On " + horzMarker + " yd ln";
        }

        // On the negative side, moving further negative is outside. On the positive side, moving
        // further positive is outside.
        if (horzYard < 0) {
            if (x < horzYard) {
                horzMsg = "outside";
            } else if (x > horzYard) {
                horzMsg = "inside";
            }
        } else if (horzYard > 0) {
            if (x > horzYard) {
                horzMsg = "outside";
            } else if (x < horzYard) {
                horzMsg = "inside";
            }
        } else if (horzYard == 0) {
            horzMsg = "";
            horzMarker = "of " + horzMarker;
        }
    
        // build the return message
        if (horzSteps == 1) {
            horzMsg = horzSteps + " stp " + horzMsg;
        } else {
            horzMsg = horzSteps + " stps " + horzMsg;
        }

        if (x < 0) {
            horzMsg = horzMsg + " " + leftTerm + " " + horzMarker + " yd ln";
        } else if (x > 0) {
            horzMsg = horzMsg + " " + rightTerm + " " + horzMarker + " yd ln";
        } else {
            horzMsg = horzMsg + " " + horzMarker + " yd ln";
        }

        return horzMsg;
    }
  
    /**
     * 6.25 and 8.75 are exact in binary floating point, so the equality tests are reliable. Any
     * other yard is shown as "@" followed by its value.
     */
    private String formatYardLabel(float vertYard) {
        if (Math.abs(vertYard) == 6.25)
            return "NCAA";
        else if (Math.abs(vertYard) == 8.75)
            return "High Schl";
        else
            return "@" + vertYard;
    }

    /**
     * Describes y as steps in front of or behind the nearest horizontal divider. With zero steps
     * the text starts with "on".
     */
    public String vertical(float y) {
        String vertMarker, vertMsg = "";
        float vertYard, vertSteps;
        int v;
        GridDivider divider;

        // find a divider
        divider = findDivider(GridDivider.HORIZONTAL, y);
    
        if (divider != null) {
            vertYard = divider.getYard();
            vertMarker = divider.getMarker();
        } else {
            vertYard = 0.0f;
            vertMarker = "";
        }
    
        // calculate the number of steps there are
        vertSteps = Math.abs((y - vertYard) * gridPainter.getGridMetrics().yStepsPerYard);
   
        // make sure that vertSteps fall into the resolutions precision
        if (resolution == WHOLE_STEP) {
            v = (new Float(vertSteps)).intValue();
            vertSteps = (float)v;
        } else if (resolution == HALF_STEP) {
            v = (new Float(vertSteps / 0.5f)).intValue();
            vertSteps = (float)v * 0.5f;
        } else if (resolution == QUARTER_STEP) {
            v = (new Float(vertSteps / 0.25f)).intValue();
            vertSteps = (float)v * 0.25f;
        } else {
            v = (new Float(vertSteps / 0.125f)).intValue();
            vertSteps = (float)v * 0.125f;
        }
    
        // modifiers are corrected to match each situation
        vertMsg = "on";
        if (vertSteps != 0) {
            if (vertYard < 0) {
                if (y < vertYard) {
                    vertMsg = "behind";
                } else if (y > vertYard) {
                    vertMsg = "in frnt of";
                }
            } else if (vertYard >= 0) {
                if (y > vertYard) {
                    vertMsg = "in frnt of";
                } else if (y < vertYard) {
                    vertMsg = "behind";
                }
            }
        }
    
        // complete it by adding on parts to the return message as appropriate
        if (vertSteps != 0) {
            vertMsg = vertSteps + " stps " + vertMsg;
        }
    
        // vertical-specific functions
        if ((vertMarker == null) && (vertYard < 0.0f)) {
            vertMsg = vertMsg + " " + topTerm + " hash (" + formatYardLabel(vertYard) + ")";
        } else if ((vertMarker == null) && (vertYard > 0.0f)) {
            vertMsg = vertMsg + " " + bottomTerm + " hash (" + formatYardLabel(vertYard) + ")";
        } else if ((vertMarker == null) && (vertYard == 0.0f)) {
            vertMsg = vertMsg + " " + "middle field";
        } else if (vertMarker.equals("0") && (vertYard > 0.0f)) {
            vertMsg = vertMsg + " " + bottomTerm + " side line";
        } else if (vertMarker.equals("0") && (vertYard < 0.0f)) {
            vertMsg = vertMsg + " " + topTerm + " side line";
        } else {
            vertMsg = vertMsg + " " + vertMarker + " yard line";
        }
    
        return vertMsg;
    }

    // returns the string for the specified term designation
    public String getTerm(int term) {
        // An unknown term id returns an empty string.
        if (term == LEFT_TERM)
            return leftTerm;
        else if (term == RIGHT_TERM)
            return rightTerm;
        else if (term == TOP_TERM)
            return topTerm;
        else if (term == BOTTOM_TERM)
            return bottomTerm;
        else
            return "";
    }

    // sets the coordinate resolution to the specified integer constant
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
    
    // sets the coordinate resolution by the specified string
    public void setResolution(String resStr) {
        // An unrecognised string leaves the resolution unchanged. Matching ignores case.
        if (resStr.equalsIgnoreCase("whole"))
            setResolution(WHOLE_STEP);
        if (resStr.equalsIgnoreCase("half"))
            setResolution(HALF_STEP);
        if (resStr.equalsIgnoreCase("quarter"))
            setResolution(QUARTER_STEP);
        if (resStr.equalsIgnoreCase("eighth"))
            setResolution(EIGHTH_STEP);
    }

    // returns the string name of the resolution specified by the integer argument
    public static String getResolutionStr(int resolution) {
        // An unknown value returns an empty string.
        if (resolution == WHOLE_STEP)
            return "whole";
        if (resolution == HALF_STEP)
            return "half";
        if (resolution == QUARTER_STEP)
            return "quarter";
        if (resolution == EIGHTH_STEP)
            return "eighth";
        return "";
    }
    
    // returns the string name of the current resolution
    public String getResolutionStr() {
        return getResolutionStr(resolution);
    }

    // sets the terms for the various sides of the field
    public void setTerms(String left, String right, String top, String bottom) {
        leftTerm = left;
        rightTerm = right;
        topTerm = top;
        bottomTerm = bottom;
    }

}
