/*
 * Holds a mutable float x,y pair and supplies vector arithmetic on it. The arithmetic methods
 * build and return new points and leave this one unchanged, while setXY changes the fields after
 * construction. Given a null point, most methods fall back to a default result instead of failing,
 * but nearPt, offset(FloatPoint) and average read pt directly.
 */
package drasanor.py3dtools.utils;

/**
 * <pre>
 * 
 * An x,y point that has &quot;float&quot; primitive elements
 * </pre>
 * 
 * <br>
 * A FloatPoint is an x,y point that has &quot;float&quot; primitive elements. FloatPoint contains a
 * set of attributes that are useful in defining points in working with Floats.
 * </p>
 * 
 */

public class FloatPoint {

    public float x = 0;
    public float y = 0;

    // ============ constructors ============//

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(FloatPoint fPoint) {
        this.x = fPoint.x;
        this.y = fPoint.y;
    }

    public void setXY(FloatPoint p) {
        setXY(p.x, p.y);
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // converts double coordinates to floats
    public FloatPoint(double x, double y) {
        // Each double is narrowed to the nearest float, so precision beyond float is lost.
        this.x = (new Float(x)).floatValue();
        this.y = (new Float(y)).floatValue();
    }

    public boolean equalPt(FloatPoint pt) {
        if (pt == null)
            return false;
        return ((pt.x == x) && (pt.y == y));
    }

    public boolean nearPt(FloatPoint pt) {
        // The tolerance is a square box of 0.4 on each axis, not a radius: (0,0) and (0.3,0.3)
        // count as near though their distance is about 0.42.
        return ((Math.abs(pt.x - x) < 0.4) && (Math.abs(pt.y - y) < 0.4));
    }

    public float distance(FloatPoint pt) {
        float rslt;
        if (pt == null)
            return 0.0f;
        // Sum of squared differences; for (0,0) and (3,4) this is 25, giving 5 after the square
        // root.
        rslt = Math.abs(x - pt.x) * Math.abs(x - pt.x) + Math.abs(y - pt.y) * Math.abs(y - pt.y);

        if (rslt == 0.0f)
            return 0.0f;
        return (float)Math.sqrt(rslt);
    }

    // returns the radian angle (0 to 2*PI) of the direction from this point to fPoint
    public double angleOf(FloatPoint fPoint) {
        // coord is this minus fPoint, so atan2 of it plus PI gives the direction toward fPoint in
        // 0 to 2*PI; for this (0,0) and fPoint (0,1), atan2(-1,0) is -PI/2 and the result is PI/2.
        FloatPoint coord = difference(fPoint);
        double dx = (new Float(coord.x)).doubleValue();
        double dy = (new Float(coord.y)).doubleValue();

        double rslt = Math.atan2(dy, dx);
        return Math.PI + rslt;
    }

    public FloatPoint rotate(FloatPoint center, double angle) {
        float xD, yD, dist;
        double start; // this is the starting angle

        // The point keeps its distance from center, and its new angle is the starting angle minus
        // angle.
        dist = center.distance(this);
        start = center.angleOf(this);
        xD = (float)Math.cos(start - angle) * dist;
        yD = (float)Math.sin(start - angle) * dist;
        return new FloatPoint(center.x + xD, center.y + yD);
    }

    public FloatPoint difference(FloatPoint pt) {
        if (pt == null)
            return new FloatPoint(x, y);

        return new FloatPoint(x - pt.x, y - pt.y);
    }

    public FloatPoint sum(FloatPoint pt) {
        if (pt == null)
            return new FloatPoint(x, y);
        return new FloatPoint(x + pt.x, y + pt.y);
    }

    public FloatPoint mult(FloatPoint pt) {
        // A null factor yields (0,0), unlike sum and difference, which return a copy of this.
        if (pt == null)
            return new FloatPoint(0, 0);

        return new FloatPoint(x * pt.x, y * pt.y);
    }

    public FloatPoint mult(float value) {
        return new FloatPoint(x * value, y * value);
    }

    public FloatPoint offset(float xOff, float yOff) {
        return new FloatPoint(x + xOff, y + yOff);
    }

    public FloatPoint offset(FloatPoint p) {
        return new FloatPoint(p.x + x, p.y + y);
    }

    public boolean isZero() {
        return ((x == 0) && (y == 0));
    }

    public FloatPoint average(FloatPoint pt) {
        return new FloatPoint((x + pt.x) / 2.0f, (y + pt.y) / 2.0f);
    }

    public String toString() {
        return new StringBuffer().append("x=").append(Float.toString(x)).append(
                " y=").append(Float.toString(y)).toString();
    }
}
