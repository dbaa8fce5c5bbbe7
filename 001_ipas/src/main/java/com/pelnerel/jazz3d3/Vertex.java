/*
 * A 3D point that keeps a working float position (x, y, z) plus a second float copy (xDouble,
 * yDouble, zDouble) that getX, getY and getZ read. It also holds a vertex normal, fixed-point
 * texture coordinates and screen and camera fields. Constructors and the set methods write both
 * copies together. normalize, negate and setCross change only the working position, so syncDoubles
 * must be called before getX, getY and getZ reflect the change.
 */
package com.pelnerel.jazz3d3;

public class Vertex {
   float x;
   float y;
   float z;
   /**
    * Copy read by the double getters; it is a float, so double inputs lose precision when stored.
    */
   float xDouble;
   float yDouble;
   float zDouble;
   float spareFloat1;
   float spareFloat2;
   int spareInt1;
   int spareInt2;
   int spareInt3;
   int spareInt4;
   int spareInt5;
   int spareInt6 = 0;
   // texture coordinates in fixed point, scaled by UV_MULTIPLIER
   int u = 0;
   int v = 0;
   public float screenx;
   public float screeny;
   float spareFloat3;
   float nxCopy;
   float nyCopy;
   float nzCopy;
   float nx;
   float ny;
   float nz;
   int spareInt7;
   int spareInt8;
   int spareInt9;
   int spareInt10;
   int spareInt11;
   int spareInt12;
   boolean spareFlag1 = false;
   boolean spareFlag2 = false;
   int type = 0;
   float spareFloat4;
   float spareFloat5;
   float spareFloat6;
   public float cx;
   public float cy;
   public float cz;
   int textureIndex;
   int w;
   int red;
   int green;
   int blue;
   boolean doubleSided;
   /**
    * Equals 2^20; setUV, getU and getV use the same literal directly.
    */
   public static final int UV_MULTIPLIER = 1048576;

   public Vertex(float x, float y, float z) {
      super();
      this.x = x;
      this.xDouble = x;
      this.y = y;
      this.yDouble = y;
      this.z = z;
      this.zDouble = z;
   }

   public Vertex(double x, double y, double z) {
      this((float)x, (float)y, (float)z);
   }

   public Vertex() {
      this(0.0F, 0.0F, 0.0F);
   }

   public Vertex(Vertex other) {
      this(other.x, other.y, other.z);
   }

   final void syncDoubles() {
      this.xDouble = this.x;
      this.yDouble = this.y;
      this.zDouble = this.z;
   }

   final void setType(int type) {
      this.type = type;
   }

   final void normalize() {
      // A zero-length vector is left unchanged instead of producing NaN from division by zero.
      float length = (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z));
      if (length != 0.0F) {
         this.x /= length;
         this.y /= length;
         this.z /= length;
      }
   }

   final Vertex cross(Vertex other) {
      // Example: (1,0,0) × (0,1,0) gives (0,0,1).
      return new Vertex(this.y * other.z - this.z * other.y, this.z * other.x - this.x * other.z, this.x * other.y - this.y * other.x);
   }

   final void setCross(Vertex first, Vertex second) {
      // this must not be first or second, since x is overwritten before the y and z lines read it.
      this.x = first.y * second.z - first.z * second.y;
      this.y = first.z * second.x - first.x * second.z;
      this.z = first.x * second.y - first.y * second.x;
   }

   final void negate() {
      this.x = -this.x;
      this.y = -this.y;
      this.z = -this.z;
   }

   final boolean isZero() {
      return this.x == 0.0F && this.y == 0.0F && this.z == 0.0F;
   }

   public final double getZ() {
      return (double)this.zDouble;
   }

   public final double getY() {
      return (double)this.yDouble;
   }

   public final double getX() {
      return (double)this.xDouble;
   }

   public final void setZ(double value) {
      this.zDouble = (float)value;
      this.z = this.zDouble;
   }

   public final void setY(double value) {
      this.yDouble = (float)value;
      this.y = this.yDouble;
   }

   public final void setX(double value) {
      this.xDouble = (float)value;
      this.x = this.xDouble;
   }

   public final void set(Vertex other) {
      // Reads the other vertex's double copy, so any change that vertex has not synced is not
      // copied.
      this.xDouble = this.x = (float)other.getX();
      this.yDouble = this.y = (float)other.getY();
      this.zDouble = this.z = (float)other.getZ();
   }

   public final void set(double x, double y, double z) {
      this.xDouble = this.x = (float)x;
      this.yDouble = this.y = (float)y;
      this.zDouble = this.z = (float)z;
   }

   public final Vertex getVertexNormal() {
      return new Vertex(this.nx, this.ny, this.nz);
   }

   public final void setVertexNormal(Vertex normal) {
      // Reads the normal's double copy, so a normal just normalized needs syncDoubles first.
      this.nxCopy = this.nx = normal.xDouble;
      this.nyCopy = this.ny = normal.yDouble;
      this.nzCopy = this.nz = normal.zDouble;
   }

   final void reset() {
      // The working normal nx, ny, nz is kept; only the copies and scratch fields are cleared.
      this.spareInt5 = 0;
      this.spareInt12 = 0;
      this.spareInt11 = 0;
      this.spareInt10 = 0;
      this.nzCopy = 0.0F;
      this.nyCopy = 0.0F;
      this.nxCopy = 0.0F;
   }

   public final void setUV(double u, double v) {
      // Casting truncates toward zero, and values beyond about ±2048 saturate at the int limits.
      // Example: setUV(0.5, 0.25) stores u = 524288 and v = 262144, and getU returns 0.5.
      this.u = (int)(u * 1048576.0D);
      this.v = (int)(v * 1048576.0D);
   }

   public final double getU() {
      return (double)this.u / 1048576.0D;
   }

   public final double getV() {
      return (double)this.v / 1048576.0D;
   }

   public final float getFloatX() {
      // May differ from getX until syncDoubles runs.
      return this.x;
   }

   public final float getFloatY() {
      return this.y;
   }

   public final float getFloatZ() {
      return this.z;
   }
}
