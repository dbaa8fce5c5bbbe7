/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing RenderTextured: fills each face
 * with its texture's colours, unlit, mapping the face's wrap UVs across the face (u/z, v/z and 1/z
 * run straight across the screen). Without a texture it fills as RenderSolid.
 */
package com.pelnerel.jazz3d3;

public class RenderTextured extends RenderSolid {
    Texture texture;
    float[] uMin, vMin, wMin, uMax, vMax, wMax;

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Render cloneRenderer() {
        RenderTextured r = new RenderTextured();
        r.setDrawingMode(drawingMode);
        r.setTexture(texture);
        return r;
    }

    protected void draw_face(int index) {
        Shape face = obj.face_array[index];
        if (uMin == null || uMin.length != height) {
            uMin = new float[height];
            vMin = new float[height];
            wMin = new float[height];
            uMax = new float[height];
            vMax = new float[height];
            wMax = new float[height];
        }
        if (texture == null || !obj.visible(face)) {
            super.draw_face(index);
            return;
        }
        for (int i = 1; i <= face.vertexCount; i++) {
            Vertex v = obj.vertex_array[face.getVertexID(i)];
            v.u = (int) face.getU(i, true);
            v.v = (int) face.getV(i, true);
        }
        fill(face);
    }

    void edgeRow(int y, Vertex a, Vertex b, float t, boolean minSide) {
        float scale = 1f / Vertex.UV_MULTIPLIER;
        float u = (a.u / a.cz + (b.u / b.cz - a.u / a.cz) * t) * scale, v = (a.v / a.cz + (b.v / b.cz - a.v / a.cz) * t) * scale;
        float w = 1 / a.cz + (1 / b.cz - 1 / a.cz) * t;
        if (minSide) {
            uMin[y] = u;
            vMin[y] = v;
            wMin[y] = w;
        } else {
            uMax[y] = u;
            vMax[y] = v;
            wMax[y] = w;
        }
    }

    int colourAt(int y, float t) {
        if (texture == null) {
            return colour;
        }
        float w = wMin[y] + (wMax[y] - wMin[y]) * t;
        int tx = (int) ((uMin[y] + (uMax[y] - uMin[y]) * t) / w * texture.width);
        int ty = (int) ((vMin[y] + (vMax[y] - vMin[y]) * t) / w * texture.height);
        tx = Math.max(0, Math.min(tx, texture.width - 1));
        ty = Math.max(0, Math.min(ty, texture.height - 1));
        return texture.pixels[ty * texture.width + tx] & 0xffffff;
    }
}
