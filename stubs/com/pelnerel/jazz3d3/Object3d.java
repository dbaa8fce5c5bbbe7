/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing Object3d: a mesh of vertices and
 * faces (numbered from 0 here, from 1 in setUV and setWrapUV) at a position, drawn by its renderer.
 * type 2 marks a line.
 */
package com.pelnerel.jazz3d3;

import java.util.Arrays;

public class Object3d {
    protected Shape[] face_array = new Shape[0];
    protected Vertex[] vertex_array = new Vertex[0];
    protected int num_faces;
    protected int num_vert;
    protected int type;
    boolean smooth;
    int minR, minG, minB;
    float x, y, z;
    Render renderer = new RenderOutline();
    String name = "";
    int id = -1;
    boolean visible = true;
    boolean culling;

    public Object3d(double x, double y, double z) {
        setPosition(x, y, z);
    }

    public final void addVertex(int index, float x, float y, float z) {
        if (index >= vertex_array.length) {
            vertex_array = Arrays.copyOf(vertex_array, index + 8);
        }
        vertex_array[index] = new Vertex(x, y, z);
        num_vert = Math.max(num_vert, index + 1);
    }

    public final void addTriangle(Triangle triangle) {
        addFace(triangle);
    }

    public final void addQuad(Quad quad) {
        addFace(quad);
    }

    private void addFace(Shape face) {
        if (num_faces >= face_array.length) {
            face_array = Arrays.copyOf(face_array, num_faces + 8);
        }
        face_array[num_faces++] = face;
    }

    /** Trims the arrays to the vertices and faces added. */
    public final void cleanUp() {
        vertex_array = Arrays.copyOf(vertex_array, num_vert);
        face_array = Arrays.copyOf(face_array, num_faces);
    }

    /** Back faces are left out when culling is on. */
    public final void prepForDisplay(boolean culling) {
        setCulling(culling);
    }

    public final void setCulling(boolean culling) {
        this.culling = culling;
    }

    /** Maps the face's corners onto the whole texture. */
    public final void setUV(int face, int mode) {
        face_array[face - 1].setUV(0, 0, 1, 0, 1, 1, 0, 1);
    }

    /** Maps the face's corners onto the texture's part from u0,v0 to u1,v1. */
    public final void setWrapUV(int face, int mode, double u0, double u1, double v0, double v1) {
        face_array[face - 1].setWrapUV(u0, v0, u1, v0, u1, v1, u0, v1);
    }

    public void setPosition(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    public final void scaleObject(double sx, double sy, double sz) {
        for (int i = 0; i < num_vert; i++) {
            Vertex v = vertex_array[i];
            v.set(v.x * sx, v.y * sy, v.z * sz);
        }
    }

    /** Turns the mesh about its own origin, in degrees. */
    public final void rotateLocal(double rotX, double rotY, double rotZ) {
        Matrix m = new Matrix();
        m.setRotation(rotX, rotY, rotZ);
        for (int i = 0; i < num_vert; i++) {
            vertex_array[i].set(Camera3d.rotate(m, vertex_array[i]));
        }
    }

    public final void setColour(int r, int g, int b) {
        for (int i = 0; i < num_faces; i++) {
            face_array[i].setColour(r, g, b);
        }
        for (int i = 0; i < num_vert; i++) {
            vertex_array[i].red = r;
            vertex_array[i].green = g;
            vertex_array[i].blue = b;
        }
    }

    public final void setRenderer(Render renderer) {
        this.renderer = renderer;
    }

    public final Render getRenderer() {
        return renderer;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getID() {
        return id;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean getVisible() {
        return visible;
    }

    public final Shape getFace(int index) {
        return face_array[index];
    }

    public final Vertex getVertex(int index) {
        return vertex_array[index];
    }

    public final Shape[] getShapeArray() {
        return face_array;
    }

    public final Vertex[] getVertexArray() {
        return vertex_array;
    }

    public final void setVertexArray(Vertex[] vertices) {
        vertex_array = vertices;
    }

    /** With culling on, a one-sided face whose corners run clockwise on screen faces away. */
    public final boolean culled(Shape face) {
        if (!culling || face.doubleSided) {
            return false;
        }
        Vertex a = vertex_array[face.vertexId1], b = vertex_array[face.vertexId2], c = vertex_array[face.vertexId3];
        return (b.screenx - a.screenx) * (c.screeny - a.screeny) - (b.screeny - a.screeny) * (c.screenx - a.screenx) <= 0;
    }

    /** A face is drawn when it is not culled and all its corners lie in front of the camera. */
    public final boolean visible(Shape face) {
        if (culled(face)) {
            return false;
        }
        for (int i = 1; i <= face.vertexCount; i++) {
            if (vertex_array[face.getVertexID(i)].cz <= 0) {
                return false;
            }
        }
        return true;
    }

    final void calcFaceNormals() {
        for (int f = 0; f < num_faces; f++) {
            Shape s = face_array[f];
            Vertex a = vertex_array[s.vertexId1], b = vertex_array[s.vertexId2], c = vertex_array[s.vertexId3];
            Vertex n = new Vertex(b.x - a.x, b.y - a.y, b.z - a.z).cross(new Vertex(c.x - a.x, c.y - a.y, c.z - a.z));
            n.normalize();
            s.setFaceNormal(n);
        }
    }

    /** Each vertex normal is the mean of the normals of the faces that share the vertex. */
    public final void calcVertexNormals() {
        Vertex[] sums = new Vertex[num_vert];
        for (int i = 0; i < num_vert; i++) {
            sums[i] = new Vertex();
        }
        for (int f = 0; f < num_faces; f++) {
            Shape s = face_array[f];
            for (int i = 1; i <= s.vertexCount; i++) {
                Vertex sum = sums[s.getVertexID(i)];
                sum.set(sum.x + s.normalX, sum.y + s.normalY, sum.z + s.normalZ);
            }
        }
        for (int i = 0; i < num_vert; i++) {
            sums[i].normalize();
            sums[i].syncDoubles();
            vertex_array[i].setVertexNormal(sums[i]);
        }
    }

    /** Lights each vertex, keeping red, green and blue in bits 16-23 of u, v and w. */
    final void calcVertexLighting(Light[] lights) {
        for (int i = 0; i < num_vert; i++) {
            Vertex v = vertex_array[i];
            int r = 0, g = 0, b = 0;
            for (int l = 0; l < lights.length; l++) {
                Colour c = lights[l].shade(v, this);
                r += c.red;
                g += c.green;
                b += c.blue;
            }
            v.u = Math.min(r, 255) << 16;
            v.v = Math.min(g, 255) << 16;
            v.w = Math.min(b, 255) << 16;
        }
    }
}
