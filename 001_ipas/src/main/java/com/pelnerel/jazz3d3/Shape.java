/*
 * Holds one polygon face: up to four vertex ids, its colour, material and layer, a face normal,
 * and two sets of per-vertex texture coordinates, plain and wrap. The constructor builds a
 * three-vertex face and seeds the plain coordinates through setUV. setUV and setWrapUV both feed
 * the same integer coordinate fields, so whichever ran last decides what toString writes. toString
 * flattens the face into one comma-separated line.
 */
package com.pelnerel.jazz3d3;

public class Shape
{
    int vertexId1;
    int vertexId2;
    int vertexId3;
    /**
     * Starts at DEFAULT_ID, and no shown code assigns it otherwise, so a three-vertex shape reports
     * this id for index 4.
     */
    int vertexId4 = DEFAULT_ID;

    int colour;
    int material;
    int layer;

    /**
     * Only setFaceNormal writes these, and it gives them the same values as the current normal.
     */
    float lastNormalX;
    float lastNormalY;
    float lastNormalZ;

    float normalX;
    float normalY;
    float normalZ;

    int vertexCount;

    float spare1;
    float spare2;
    float spare3;

    float u1;
    float u2;
    float u3;
    float u4;
    float v1;
    float v2;
    float v3;
    float v4;

    /**
     * Used as the starting value of vertexId4.
     */
    static final int DEFAULT_ID = 20000000;
    boolean doubleSided = false;
    int reserved1 = 0;
    int transparency = 0;
    float wrapU1;
    float wrapU2;
    float wrapU3;
    float wrapU4;
    float wrapV1;
    float wrapV2;
    float wrapV3;
    float wrapV4;
    /**
     * These hold the truncated integer form of the scaled coordinates. They are shared by setUV
     * and setWrapUV, and a later call to either one overwrites them.
     */
    int u1Fixed;
    int u2Fixed;
    int u3Fixed;
    int u4Fixed;
    int v1Fixed;
    int v2Fixed;
    int v3Fixed;
    int v4Fixed;
    Render renderer = null;

    public Shape(int vId1,
                 int vId2,
                 int vId3,
                 int col,
                 int mat,
                 int lay)
    {
        vertexCount = 3;
        vertexId1 = vId1;
        vertexId2 = vId2;
        vertexId3 = vId3;
        colour = col;
        material = mat;
        layer = lay;

        // The default coordinates map the vertices to the corners of the unit square: 1 at (0,0),
        // 2 at (1,0), 3 at (1,1) and 4 at (0,1). After scaling, u2 becomes 1048576. The wrap
        // fields stay at 0 until setWrapUV is called.
        setUV(0, 0, 1.0, 0, 1.0, 1.0, 0, 1.0);
    }

    // UV coordinates are stored scaled by 2^20
    public final void setUV(double pu1,
                      double pv1,
                      double pu2,
                      double pv2,
                      double pu3,
                      double pv3,
                      double pu4,
                      double pv4)
    {
        // Each argument is narrowed to float before scaling, so the product is computed in float
        // precision. For example, 0.5 becomes 524288.0.
        u1 = ((float) pu1) * 0x100000;
        v1 = ((float) pv1) * 0x100000;

        u2 = ((float) pu2) * 0x100000;
        v2 = ((float) pv2) * 0x100000;

        u3 = ((float) pu3) * 0x100000;
        v3 = ((float) pv3) * 0x100000;

        u4 = ((float) pu4) * 0x100000;
        v4 = ((float) pv4) * 0x100000;

        // The int cast truncates toward zero. For example, 0.3 scales to about 314572.81 and is
        // stored as 314572, while -0.3 is stored as -314572.
        u1Fixed = (int) u1;
        u2Fixed = (int) u2;
        u3Fixed = (int) u3;
        u4Fixed = (int) u4;
        v1Fixed = (int) v1;
        v2Fixed = (int) v2;
        v3Fixed = (int) v3;
        v4Fixed = (int) v4;
    }

    public final void setWrapUV(double pu1,
                          double pv1,
                          double pu2,
                          double pv2,
                          double pu3,
                          double pv3,
                          double pu4,
                          double pv4)
    {
        wrapU1 = ((float) pu1) * 0x100000;
        wrapV1 = ((float) pv1) * 0x100000;

        wrapU2 = ((float) pu2) * 0x100000;
        wrapV2 = ((float) pv2) * 0x100000;

        wrapU3 = ((float) pu3) * 0x100000;
        wrapV3 = ((float) pv3) * 0x100000;

        wrapU4 = ((float) pu4) * 0x100000;
        wrapV4 = ((float) pv4) * 0x100000;

        // These lines replace any integer values set earlier by setUV, so toString will report the
        // wrap coordinates from now on.
        u1Fixed = (int) wrapU1;
        u2Fixed = (int) wrapU2;
        u3Fixed = (int) wrapU3;
        u4Fixed = (int) wrapU4;
        v1Fixed = (int) wrapV1;
        v2Fixed = (int) wrapV2;
        v3Fixed = (int) wrapV3;
        v4Fixed = (int) wrapV4;
    }

    /**
     * Indexes run from 1 to 4, and the method returns the scaled value, not the one passed in.
     * After the constructor runs, getU(2, false) returns 1048576.0.
     */
    public final double getU(int oindex, boolean wrapped)
    {
        switch (oindex)
        {
            case 1:
                return wrapped ? wrapU1 : u1;

            case 2:
                return wrapped ? wrapU2 : u2;

            case 3:
                return wrapped ? wrapU3 : u3;

            case 4:
                return wrapped ? wrapU4 : u4;

            // Any index outside 1 to 4 yields -1.
            default:
                return -1;
        }
    }

    public final double getV(int oindex, boolean wrapped)
    {
        switch (oindex)
        {
            case 1:
                return wrapped ? wrapV1 : v1;

            case 2:
                return wrapped ? wrapV2 : v2;

            case 3:
                return wrapped ? wrapV3 : v3;

            case 4:
                return wrapped ? wrapV4 : v4;

            default:
                return -1;
        }
    }

    public final void setTransparency(int tpy)
    {
        transparency = tpy;
    }

    public final int getTransparency()
    {
        return transparency;
    }

    public final void setColour(int col,
                          int mat,
                          int lay)
    {
        colour = col;
        material = mat;
        layer = lay;
    }

    /**
     * Each call builds a new Vertex from the current normal fields.
     */
    public final Vertex getFaceNormal()
    {
        return new Vertex(normalX, normalY, normalZ);
    }

    public final void setFaceNormal(Vertex nrm)
    {
        // The chained assignment sets the current normal and the last normal to the same
        // component.
        lastNormalX = normalX = nrm.x;
        lastNormalY = normalY = nrm.y;
        lastNormalZ = normalZ = nrm.z;
    }

    public final void setDoubleSided(boolean state)
    {
        doubleSided = state;
    }

    public final boolean getDoubleSided()
    {
        return doubleSided;
    }

    public final int getVertexID(int eindex)
    {
        switch (eindex)
        {
            case 1:
                return vertexId1;

            case 2:
                return vertexId2;

            case 3:
                return vertexId3;

            case 4:
                return vertexId4;

            // Unlike getU and getV, an index outside 1 to 4 falls back to the first vertex id
            // here.
            default:
                return vertexId1;
        }
    }

    public final void setRenderer(Render rend)
    {
        renderer = rend;
    }

    public final Render getRenderer()
    {
        return renderer;
    }

    /**
     * The fields are written in this order: colour, material, layer, transparency, doubleSided,
     * vertexCount, then vertexCount ids, then all four u/v integer pairs. For colour 5, material
     * 0, layer 1 and ids 10, 11 and 12 with the default coordinates, the result is
     * 5,0,1,0,false,3,10,11,12,0,0,1048576,0,1048576,1048576,0,1048576.
     */
    public String toString()
    {
        String line = colour + "," + material + "," + layer + "," +
                      transparency + "," + doubleSided + "," + vertexCount + ",";
        for (int i = 1; i <= vertexCount; i++)
        {
            line += getVertexID(i);

            line += ",";
        }

        line += u1Fixed + "," + v1Fixed + "," +
                u2Fixed + "," + v2Fixed + "," +
                u3Fixed + "," + v3Fixed + "," +
                u4Fixed + "," + v4Fixed;

        return line;
    }
}
