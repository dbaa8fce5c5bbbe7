/*
 * Holds a 2D point with float coordinates and offers vector helpers. The arithmetic methods each
 * return a new point; only setXY and direct writes to the public fields change an instance.
 */
package drasanor.py3dtools.utils;

/**
 *  Represents a point in 2D space using floats.
 */
public class FloatPoint {

  public float x = 0.0f;
  public float y = 0.0f;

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
  public void setXY(FloatPoint p){
    setXY(p.x, p.y);
  }

  public void setXY(float x, float y){
     this.x = x;
     this.y = y;
  }
  public FloatPoint(double x, double y) {
    // The double values are narrowed to float, losing precision beyond float range.
    this.x = new Float(x).floatValue();
    this.y = new Float(y).floatValue();
  }

  /**
   * Exact float comparison; null gives false.
   */
  public boolean equalPt(FloatPoint pt){
    if(pt == null)
        return false;
   return ((pt.x == x) && (pt.y == y));
 }
  public boolean nearPt(FloatPoint pt){
    // Each axis is tested separately for a difference under 0.4, so the accepted region is a
    // square, not a circle.
    return ((Math.abs(pt.x - x) < .4) && (Math.abs(pt.y - y) < .4));
 }
  /**
   * Euclidean distance, 0 for null: (0,0) to (3,4) gives 5.
   */
  public float distance(FloatPoint pt){
    if(pt == null)
        return 0.0f;

    float rslt = (Math.abs(x-pt.x)*Math.abs(x-pt.x)) + (Math.abs(y-pt.y)*Math.abs(y-pt.y));
    if(rslt == 0.0)
        return 0.0f;

    return (float)Math.sqrt(rslt);
 }
  /**
   * Adding π to atan2 of this minus the argument gives the direction from this point toward the
   * argument, in the range (0, 2π]. For example, (0,0) toward (1,0) gives 2π.
   */
  public double angleOf(FloatPoint fPoint){
    FloatPoint coord = difference(fPoint);
    double dx = new Float(coord.x).doubleValue();
    double dy = new Float(coord.y).doubleValue();
    double rslt = Math.atan2(dy,dx);
      return (Math.PI + rslt);
  }
  /**
   * Subtracting angle turns the point clockwise in a y-up frame. For example, point (1,0) about
   * (0,0) by π/2 gives start 2π, so the result is (cos 3π/2, sin 3π/2) = (0, −1).
   */
  public FloatPoint rotate(FloatPoint center, double angle){
  // find the distance from center to this point
   float dist = center.distance(this);
  //find the angle from center to this
   double start = center.angleOf(this);
  //apply the rotation angle to start and
  //find offset from center
   float xD = (float)Math.cos(start - angle) * dist;
   float yD = (float)Math.sin(start - angle) * dist;
  //now offset from center
   return new FloatPoint(center.x + xD, center.y + yD);
  }
  public FloatPoint difference(FloatPoint pt){
    if(pt == null)
        return new FloatPoint(x, y);
  	 return new FloatPoint(x - pt.x,y - pt.y);
  }
  public FloatPoint sum(FloatPoint pt){
    if(pt == null)
        return new FloatPoint(x, y);
   return new FloatPoint(x + pt.x, y + pt.y);
 }
  public FloatPoint offset(float xOff, float yOff){
  	return new FloatPoint(x + xOff,y + yOff);
  }
  /**
   * Gives the same result as sum with a non-null argument.
   */
  public FloatPoint offset(FloatPoint p) {
      return new FloatPoint(p.x + x, p.y + y);
  }
  public boolean isZero() {
      // Exact comparison with zero, so a tiny nonzero coordinate fails the test.
      return (x == 0.00000f && y == 0.00000f);
  }
  public FloatPoint average(FloatPoint pt){
    return new FloatPoint((x + pt.x)/2,(y + pt.y)/2);
 }
  public String toString() {
      return new StringBuffer().append("x=").append(Float.toString(x)).
                 append(" y=").append(Float.toString(y)).toString();
  }
}
