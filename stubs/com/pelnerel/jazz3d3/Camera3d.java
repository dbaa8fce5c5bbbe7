/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing Camera3d: a position, the point it
 * looks at and its up direction. Angles are in degrees; -z is up in the world.
 */
package com.pelnerel.jazz3d3;

public class Camera3d {
    float x, y, z;
    float atX, atY, atZ;
    Vertex up = new Vertex(0, 1, 0);

    public void setPosition(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    /** Looks at the point, with world +y at the top of the view. */
    public void pointAt(double x, double y, double z) {
        atX = (float) x;
        atY = (float) y;
        atZ = (float) z;
        up.set(0, 1, 0);
    }

    /**
     * Turns the camera about the point it looks at: rotX tilts it about the x axis (towards -y),
     * then rotY and rotZ turn it about the y and z axes. The last three arguments are not used.
     */
    public void rotateLocal(double rotX, double rotY, double rotZ, double aboutX, double aboutY, double aboutZ) {
        Matrix m = new Matrix();
        m.setRotation(rotX, rotY, rotZ);
        Vertex offset = rotate(m, new Vertex(x - atX, y - atY, z - atZ));
        up = rotate(m, up);
        setPosition(atX + offset.x, atY + offset.y, atZ + offset.z);
    }

    static Vertex rotate(Matrix m, Vertex v) {
        return new Vertex(v.x * m.m00 + v.y * m.m01 + v.z * m.m02,
                          v.x * m.m10 + v.y * m.m11 + v.z * m.m12,
                          v.x * m.m20 + v.y * m.m21 + v.z * m.m22);
    }
}
