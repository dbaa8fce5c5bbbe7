package com.pelnerel.jazz3d3;

/**
 * A directional light that shades Shapes and Vertices by their normals.
 */
public class Light {

    /** A directional Light. */
    public Light(double x0, double y0, double z0) {
        dirX = x = (float) x0;
        dirY = y = (float) y0;
        dirZ = z = (float) z0;
        normalize();
        intensity = 1.0f;
        red = 255;
        green = 255;
        blue = 255;
        position = new Vertex(0, 0, 0);
        transform = new Matrix();
        transform.setIdentity();
        rotation = new Matrix();
        scale = new Matrix();
        normal = new Vertex(0, 0, 0);
        projection = new Matrix();
        translation = new Matrix();
    }

    public void setIntensity(double j) {
        intensity = (float) j;
    }

    public double getIntensity() {
        return intensity;
    }

    /**
     * Sets the colour of the Light.
     *
     * @param r red value 255 is full red.
     * @param g green value 255 is full green.
     * @param b blue value 255 is full blue.
     */
    public final void setColour(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
    }

    public int[] getColour() {
        return new int[]{red, green, blue};
    }

    /**
     * Has no effect.
     */
    public void translate(double x0, double y0, double z0) {
    }

    /**
     * Rotates the Light direction by the given angles in degrees.
     */
    public void rotate(double rotX, double rotY, double rotZ) {
        rotate(rotX, rotY, rotZ, 0, 0, 0);
    }

    /**
     * Has no effect.
     */
    public void pointAt(double atX, double atY, double atZ) {
    }

    /**
     * A zero direction gives 1/sqrt(0) = Infinity, and x, y and z then become NaN.
     */
    private final void normalize() {
        // Example: (3, 0, 4) has length 5, so m = 0.2 and the direction becomes (0.6, 0, 0.8).
        final float m = (float) (1.0 / Math.sqrt((x * x) + (y * y) + (z * z)));
        x *= m;
        y *= m;
        z *= m;
        dirX = x;
        dirY = y;
        dirZ = z;
    }

    final double normalizeAngle(double a) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90; adding 360 maps it to 270,
        // keeping results in [0, 360).
        double r = a % 360;
        return (r < 0) ? 360 + r : r;
    }

    /**
     * Rotates the Light direction by the given angles in degrees; the last
     * three arguments are not used.
     */
    public void rotate(double rotX, double rotY, double rotZ, double aboutX, double aboutY, double aboutZ) {
        // The accumulated transform is folded into translation first, so the later
        // transform(translation, position) reapplies the earlier rotations on top of the new one.
        translation.multiply(transform);
        position.x = 0;
        position.y = 0;
        position.z = 0;
        // A copy is taken because transform(Matrix, Vertex) multiplies transform itself while
        // reading the matrix it is given.
        projection.set(transform);
        this.transform(projection, position);
        // The identity reset lets transform(double, double, double, Vertex) start from only the
        // new rotation before the old one is reapplied.
        transform.setIdentity();
        this.transform(rotX, rotY, rotZ, position);
        this.transform(translation, position);
        // Rotation is done in float, so the direction drifts from unit length; normalizing again
        // keeps dirX/dirY/dirZ usable as a unit vector in diffuse.
        normalize();
    }

    final void transform(Matrix other, Vertex about) {
        final float nx = x - about.x;
        final float ny = y - about.y;
        final float nz = z - about.z;
        final float ox = (nx * other.m00) + (ny * other.m01) + (nz * other.m02);
        final float oy = (nx * other.m10) + (ny * other.m11) + (nz * other.m12);
        final float oz = (nx * other.m20) + (ny * other.m21) + (nz * other.m22);
        // scale works only as scratch space here; it holds transform * other until transform is
        // multiplied by it.
        scale.multiply(transform, other);
        transform.multiply(scale);
        this.x = ox + about.x;
        this.y = oy + about.y;
        this.z = oz + about.z;
    }

    final void transform(double rotX, double rotY, double rotZ, Vertex about) {
        rotX = normalizeAngle(rotX);
        rotY = normalizeAngle(rotY);
        rotZ = normalizeAngle(rotZ);
        final float nx = x - about.x;
        final float ny = y - about.y;
        final float nz = z - about.z;
        rotation.setRotation(rotX, rotY, rotZ);
        final float ox = (nx * rotation.m00) + (ny * rotation.m01) + (nz * rotation.m02);
        final float oy = (nx * rotation.m10) + (ny * rotation.m11) + (nz * rotation.m12);
        final float oz = (nx * rotation.m20) + (ny * rotation.m21) + (nz * rotation.m22);
        scale.multiply(transform, rotation);
        transform.multiply(scale);
        x = ox + about.x;
        y = oy + about.y;
        z = oz + about.z;
    }

    /**
     * Resets the accumulated transform.
     */
    final void reset() {
        transform.reset();
    }

    /**
     * Diffuse shaded Colour for a given Shape.
     *
     * @param shape Shape which will receive Light
     * @param object Object3d the Shape belongs to
     * @return diffuse shaded Colour object.
     */
    Colour shade(Shape shape, Object3d object) {
        // The sign is flipped because a surface facing the light has a normal opposite to the
        // light direction, which gives a negative dot product.
        float diffuse = -diffuse(shape);
        // Flat or double-sided surfaces use the absolute value, so back faces are lit as if they
        // faced the light; smooth single-sided ones stay dark when facing away.
        if (!object.smooth || shape.doubleSided) {
            diffuse = (diffuse < 0) ? -diffuse : diffuse;
        }
        // The same Colour instance is reused and returned on every call, so callers must copy it
        // before shading again.
        colour.reset();
        if (diffuse >= 0) {
            // this is the standard Lambertian shading formula, iS*iL*dot(N,L)
            colour.red = (int) (red * diffuse * shape.colour) >> 8;
            colour.green = (int) (green * diffuse * shape.material) >> 8;
            colour.blue = (int) (blue * diffuse * shape.layer) >> 8;
        }
        return colour;
    }

    /**
     * Diffuse shaded Colour for a given Vertex.
     *
     * @param vertex Vertex which will receive Light
     * @param object Object3d the Vertex belongs to
     * @return diffuse shaded Colour object.
     */
    Colour shade(Vertex vertex, Object3d object) {
        // Same sign and double-sided rule as in shade(Shape, Object3d), but using the vertex
        // normal.
        float diffuse = -diffuse(vertex.nx, vertex.ny, vertex.nz);
        if (!object.smooth || vertex.doubleSided) {
            diffuse = (diffuse < 0) ? -diffuse : diffuse;
        }
        colour.reset();
        if (diffuse >= 0) {
            // this is the standard Lambertian shading formula, iS*iL*dot(N,L)
            colour.red = (int) (red * diffuse * vertex.red) >> 8;
            colour.green = (int) (green * diffuse * vertex.green) >> 8;
            colour.blue = (int) (blue * diffuse * vertex.blue) >> 8;
        }
        return colour;
    }

    /**
     * Dot product of the Shape normal and the Light direction, scaled by the
     * intensity.
     *
     * @param shape Shape which will receive Light.
     * @return diffuse shaded number.
     */
    final float diffuse(Shape shape) {
        return ((shape.normalX * dirX) + (shape.normalY * dirY) + (shape.normalZ * dirZ)) * intensity;
    }

    /**
     * Dot product of the given normal and the Light direction, scaled by the
     * intensity.
     *
     * @return diffuse shaded number.
     */
    final float diffuse(float dirX, float dirY, float dirZ) {
        return ((dirX * this.dirX) + (dirY * this.dirY) + (dirZ * this.dirZ)) * intensity;
    }

    /**
     * Returns a String with properties of Light object.
     *
     * @return Readable state of object.
     */
    public String toString() {
        return "Light " + dirX + "," + dirY + "," + dirZ + " "
                + red + "," + green + "," + blue + " "
                + intensity;
    }
    float x;
    float y;
    float z;
    float intensity;
    int red;
    int green;
    int blue;
    Colour colour = new Colour();
    Vertex position;
    Matrix transform;
    Matrix rotation;
    Matrix scale;
    Vertex normal;
    Matrix projection;
    Matrix translation;
    float dirY;
    float dirX;
    float dirZ;
}
