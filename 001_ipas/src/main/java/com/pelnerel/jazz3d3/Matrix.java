/*
 * Holds a 4x4 float transform whose upper-left 3x3 block is a rotation and whose last column (m03,
 * m13, m23) is a translation. setRotation builds X, Y and Z rotations from degree angles in the
 * shared static scratch matrices and composes them with the two-argument multiply, which treats
 * each bottom row as (0,0,0,1). orthonormalize squares up the rotation rows again after drift.
 */
package com.pelnerel.jazz3d3;

public class Matrix {

    float m00, m01, m02, m03;
    float m10, m11, m12, m13;
    float m20, m21, m22, m23;
    float m30, m31, m32, m33;
    /**
     * Static scratch matrices shared by all instances; each setRotation call overwrites them, so
     * afterwards they hold only its last angles.
     */
    static Matrix rotationX = new Matrix();
    static Matrix rotationY = new Matrix();
    static Matrix rotationZ = new Matrix();
    static Matrix rotationXY = new Matrix();

    Matrix() {
        clear();
    }

    final void setIdentity() {
        clear();
        m33 = m22 = m11 = m00 = 1.0f;
    }

    /**
     * Reads the argument, not this: a Laplace expansion pairing each 2x2 minor of rows 0-1 with
     * the complementary minor of rows 2-3. For the identity only the first term is non-zero,
     * giving 1*1 = 1.
     */
    final float determinant(Matrix m) {
        return ((m.m00 * m.m11 - m.m01 * m.m10) * (m.m22 * m.m33 - m.m23 * m.m32) - (m.m00 * m.m12 - m.m02 * m.m10) * (m.m21 * m.m33 - m.m23 * m.m31) + (m.m00 * m.m13 - m.m03 * m.m10) * (m.m21 * m.m32 - m.m22 * m.m31) + (m.m01 * m.m12 - m.m02 * m.m11) * (m.m20 * m.m33 - m.m23 * m.m30) - (m.m01 * m.m13 - m.m03 * m.m11) * (m.m20 * m.m32 - m.m22 * m.m30) + (m.m02 * m.m13 - m.m03 * m.m12) * (m.m20 * m.m31 - m.m21 * m.m30));
    }

    // Transposes the 3x3 part scaled by the inverse squared length of the first row; the rest is copied.
    final void setInverse(Matrix m) {
        float f = m.m00 * m.m00 + m.m01 * m.m01 + m.m02 * m.m02;
        // A zero first row would make f1 infinite, so m is copied unchanged instead. A pure
        // rotation has f = 1, so the result is its plain transpose.
        if (f == 0.0f) {
            set(m);
            return;
        }
        float f1 = 1.0f / f;
        m00 = f1 * m.m00;
        m01 = f1 * m.m10;
        m02 = f1 * m.m20;
        m10 = f1 * m.m01;
        m11 = f1 * m.m11;
        m12 = f1 * m.m21;
        m20 = f1 * m.m02;
        m21 = f1 * m.m12;
        m22 = f1 * m.m22;
        m03 = m.m03;
        m13 = m.m13;
        m23 = m.m23;
        m33 = m.m33;
        m30 = m.m30;
        m31 = m.m31;
        m32 = m.m32;
    }

    final void set(Matrix m) {
        m00 = m.m00;
        m01 = m.m01;
        m02 = m.m02;
        m03 = m.m03;
        m10 = m.m10;
        m11 = m.m11;
        m12 = m.m12;
        m13 = m.m13;
        m20 = m.m20;
        m21 = m.m21;
        m22 = m.m22;
        m23 = m.m23;
        m30 = m.m30;
        m31 = m.m31;
        m32 = m.m32;
        m33 = m.m33;
    }

    /**
     * Writes this = m2·m1 as affine transforms, applying m1 first and then m2; the bottom rows of
     * both inputs are ignored and forced to (0,0,0,1). Fields are written while m1 and m2 are
     * still being read, so this must not be either argument.
     */
    final void multiply(Matrix m1, Matrix m2) {
            m00 = m1.m00*m2.m00 + m1.m10*m2.m01 + m1.m20*m2.m02;
            m10 = m1.m00*m2.m10 + m1.m10*m2.m11 + m1.m20*m2.m12;
            m20 = m1.m00*m2.m20 + m1.m10*m2.m21 + m1.m20*m2.m22;
            m30 = 0.0F;
            m01 = m1.m01*m2.m00 + m1.m11*m2.m01 + m1.m21*m2.m02;
            m11 = m1.m01*m2.m10 + m1.m11*m2.m11 + m1.m21*m2.m12;
            m21 = m1.m01*m2.m20 + m1.m11*m2.m21 + m1.m21*m2.m22;
            m31 = 0.0F;
            m02 = m1.m02*m2.m00 + m1.m12*m2.m01 + m1.m22*m2.m02;
            m12 = m1.m02*m2.m10 + m1.m12*m2.m11 + m1.m22*m2.m12;
            m22 = m1.m02*m2.m20 + m1.m12*m2.m21 + m1.m22*m2.m22;
            m32 = 0.0F;
            m03 = m1.m03*m2.m00 + m1.m13*m2.m01 + m1.m23*m2.m02 + m2.m03;
            m13 = m1.m03*m2.m10 + m1.m13*m2.m11 + m1.m23*m2.m12 + m2.m13;
            m23 = m1.m03*m2.m20 + m1.m13*m2.m21 + m1.m23*m2.m22 + m2.m23;
            m33 = 1.0F;
    }

    final void multiply(Matrix m) {
        // The copy keeps the old values readable while this is overwritten, giving this = m·(old
        // this).
        Matrix first = new Matrix();
        first.set(this);
        multiply(first, m);
    }

    final void reset() {
        setIdentity();
    }

    final void clear() {

        m00 = m01 = m02 = m03 = 0.0f;
        m10 = m11 = m12 = m13 = 0.0f;
        m20 = m21 = m22 = m23 = 0.0f;
        m30 = m31 = m32 = m33 = 0.0f;
    }

    final void setRotation(double a, double b, double c) {
        setIdentity();
        rotationX.setIdentity();
        // The constant is pi/180, turning degrees into radians. For a = 90, m11 and m22 become
        // about 0, m12 becomes 1 and m21 becomes -1.
        rotationX.m11 = (float) Math.cos(a * 0.017453292519943295D);
        rotationX.m12 = (float) Math.sin(a * 0.017453292519943295D);
        rotationX.m21 = -(float) Math.sin(a * 0.017453292519943295D);
        rotationX.m22 = (float) Math.cos(a * 0.017453292519943295D);

        rotationY.setIdentity();
        rotationY.m00 = (float) Math.cos(b * 0.017453292519943295D);
        rotationY.m02 = -(float) Math.sin(b * 0.017453292519943295D);
        rotationY.m20 = (float) Math.sin(b * 0.017453292519943295D);
        rotationY.m22 = (float) Math.cos(b * 0.017453292519943295D);

        rotationZ.setIdentity();
        rotationZ.m00 = (float) Math.cos(c * 0.017453292519943295D);
        rotationZ.m01 = (float) Math.sin(c * 0.017453292519943295D);
        rotationZ.m10 = -(float) Math.sin(c * 0.017453292519943295D);
        rotationZ.m11 = (float) Math.cos(c * 0.017453292519943295D);

        // rotationXY = rotationY·rotationX, then this = rotationZ·rotationXY, so X is applied
        // first, then Y, then Z, with zero translation.
        rotationXY.multiply(rotationX, rotationY);
        multiply(rotationXY, rotationZ);
    }

    final void orthonormalize() {
        Vertex vertex = new Vertex(0.0F, 0.0F, 0.0F);
        normalizeRow0();
        // Gram-Schmidt step: f is row 1 projected on the now unit row 0, and subtracting it makes
        // the two rows orthogonal. Row 0 (2,0,0) becomes (1,0,0); row 1 (1,1,0) gives f = 1 and
        // becomes (0,1,0); row 2 then becomes (0,0,1).
        float f = m10 * m00 + m11 * m01 + m12 * m02;
        vertex.x = m00 * f;
        vertex.y = m01 * f;
        vertex.z = m02 * f;
        m10 -= vertex.x;
        m11 -= vertex.y;
        m12 -= vertex.z;
        normalizeRow1();
        computeRow2Cross();
    }

    final void normalizeRow0() {
        // A zero-length row makes f infinite and the entries NaN, since nothing checks for it.
        float f = 1.0f / (float) Math.sqrt(m00 * m00 + m01 * m01 + m02 * m02);
        m00 *= f;
        m01 *= f;
        m02 *= f;
    }

    final void normalizeRow1() {
        float f = 1.0f / (float) Math.sqrt(m10 * m10 + m11 * m11 + m12 * m12);
        m10 *= f;
        m11 *= f;
        m12 *= f;
    }

    final void computeRow2Cross() {
        // Row 2 = row 0 × row 1; its old values are discarded, giving a right-handed basis when
        // rows 0 and 1 are unit and orthogonal.
        m20 = m01 * m12 - m02 * m11;
        m21 = m02 * m10 - m00 * m12;
        m22 = m00 * m11 - m01 * m10;
    }

    public String toString() {
        // Lists all sixteen values in row-major order, comma-separated.
        StringBuffer sb = new StringBuffer();
        sb.append(m00).append(",").append(m01).append(",").append(m02).append(",").append(m03).append(",");
        sb.append(m10).append(",").append(m11).append(",").append(m12).append(",").append(m13).append(",");
        sb.append(m20).append(",").append(m21).append(",").append(m22).append(",").append(m23).append(",");
        sb.append(m30).append(",").append(m31).append(",").append(m32).append(",").append(m33);
        return sb.toString();
    }

    /**
     * Arguments are taken in row-major order, pRC filling mRC.
     */
    public void init(float p00, float p01, float p02, float p03, float p10, float p11, float p12, float p13, float p20, float p21, float p22, float p23, float p30, float p31, float p32, float p33) {
        m00 = p00; m01 = p01; m02 = p02; m03 = p03; m10 = p10; m11 = p11; m12 = p12; m13 = p13; m20 = p20; m21 = p21; m22 = p22; m23 = p23; m30 = p30; m31 = p31; m32 = p32; m33 = p33;
    }

}
