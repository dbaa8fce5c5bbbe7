/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing RenderSolid: fills each face in one
 * colour with a depth test. The colour is the face's own, lit by the world's lights (Light.shade),
 * or unlit in drawing mode NOSHADE.
 */
package com.pelnerel.jazz3d3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class RenderSolid extends Render {
    int colour;

    public Render cloneRenderer() {
        RenderSolid r = new RenderSolid();
        r.setDrawingMode(drawingMode);
        return r;
    }

    protected void draw_face(int index) {
        Shape face = obj.face_array[index];
        if (!obj.visible(face)) {
            return;
        }
        colour = shade(face);
        fill(face);
    }

    final int shade(Shape face) {
        if (drawingMode == NOSHADE) {
            return face.colour << 16 | face.material << 8 | face.layer;
        }
        int r = 0, g = 0, b = 0;
        for (int i = 0; i < lights.length; i++) {
            Colour c = lights[i].shade(face, obj);
            r += c.red;
            g += c.green;
            b += c.blue;
        }
        // As RenderTransparent does: no brighter than the face's colour, no darker than the object's minimum.
        r = Math.max(obj.minR, Math.min(r, face.colour));
        g = Math.max(obj.minG, Math.min(g, face.material));
        b = Math.max(obj.minB, Math.min(b, face.layer));
        return r << 16 | g << 8 | b;
    }

    /** Scans the face's edges into the span lines, then fills the spans row by row. */
    final void fill(Shape face) {
        v1 = obj.vertex_array[face.vertexId1];
        v2 = obj.vertex_array[face.vertexId2];
        v3 = obj.vertex_array[face.vertexId3];
        quad = face.vertexId4 < Shape.DEFAULT_ID;
        if (quad) {
            v4 = obj.vertex_array[face.vertexId4];
        }
        ymin = height;
        ymax = -1;
        sortVertices(quad);
        if (quad) {
            setQuad(v1, v2, v3, v4);
        } else {
            drawTriangle(v1, v2, v3);
        }
        for (int y = ymin; y <= ymax; y++) {
            float xa = xminLine[y] / 65536f, xb = xmaxLine[y] / 65536f;
            float za = zminLine[y], zb = zmaxLine[y];
            int from = (int) Math.ceil(Math.min(xa, xb) - 0.5), to = (int) Math.ceil(Math.max(xa, xb) - 0.5) - 1;
            from = Math.max(from, 0);
            to = Math.min(to, width - 1);
            for (int x = from; x <= to; x++) {
                float t = (xb == xa) ? 0 : (x + 0.5f - xa) / (xb - xa);
                float z = za + (zb - za) * t;
                int s = y * width + x;
                if (z < zbuff[s] && z > hither && z < yon) {
                    sbuff[s] = colourAt(y, t);
                    zbuff[s] = z;
                }
            }
        }
    }

    /** The colour at fraction t of row y's span, from its min side to its max side. */
    int colourAt(int y, float t) {
        return colour;
    }

    /** Records where the edge from a down to b crosses each pixel row's centre. */
    void addEdge(Vertex a, Vertex b, boolean minSide) {
        float dy = b.screeny - a.screeny;
        int from = Math.max((int) Math.ceil(a.screeny - 0.5), 0);
        int to = Math.min((int) Math.ceil(b.screeny - 0.5) - 1, height - 1);
        for (int y = from; y <= to; y++) {
            float t = (y + 0.5f - a.screeny) / dy;
            int x = (int) ((a.screenx + (b.screenx - a.screenx) * t) * 65536f);
            float z = a.cz + (b.cz - a.cz) * t;
            if (minSide) {
                xminLine[y] = x;
                zminLine[y] = z;
            } else {
                xmaxLine[y] = x;
                zmaxLine[y] = z;
            }
            edgeRow(y, a, b, t, minSide);
            ymin = Math.min(ymin, y);
            ymax = Math.max(ymax, y);
        }
    }

    void edgeRow(int y, Vertex a, Vertex b, float t, boolean minSide) {
    }

    public void write(FileOutputStream fos) throws IOException {
        fos.write((getClassName() + " " + drawingMode + "\n").getBytes());
    }

    public void read(FileInputStream fis) throws IOException {
        drawingMode = Integer.parseInt(new StringTokenizer(readString(fis)).nextToken());
    }
}
