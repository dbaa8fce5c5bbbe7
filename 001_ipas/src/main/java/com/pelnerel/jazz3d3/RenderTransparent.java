package com.pelnerel.jazz3d3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class RenderTransparent extends Render {

    int[] faceOrder = null;
    int leftU[], rightU[], leftV[], rightV[], leftW[], rightW[];
    int startU, endU, startV, endV, startW, endW = 0;
    float x0, x1, y0, y1 = 0f;
    
    double hitherValue, yonValue;
    double fogStart, fogEnd, fogInverseRange, fogFactor = 0;

    Shape face;
    
    int colorR = 0;
    int colorG = 0;
    int colorB = 0;

    int rComp, gComp, bComp = 0;
    double opacity;
    int srcAlpha, dstAlpha;

    public RenderTransparent() {
        renderType = 1;
        // Mode 4 draws each face in one lit colour, and any other mode uses the shaded span
        // colours.
        drawingMode = 4;
        transparency = 100;
    }
    
    public final void setTransparency(double transparency) {
        // The input is a fraction from 0 to 1 and is stored as a whole percent, so 0.5 becomes 50.
        // Values out of range are ignored.
        if (transparency < 0 || transparency > 1) return;
        
        this.transparency = (int) (transparency * 100);
    }

    @Override
    public Render cloneRenderer() {
        // Only the drawing mode is copied, so the clone starts at transparency 100.
        RenderTransparent r = new RenderTransparent();
        r.setDrawingMode(this.drawingMode);
        return r;
    }

    final void allocateSpans() {
        // Allocate the per-scanline colour spans
        initialize();
        // Each array has one entry per scanline, indexed by screen row.
        leftU = new int[height];
        rightU = new int[height];
        leftV = new int[height];
        rightV = new int[height];
        leftW = new int[height];
        rightW = new int[height];
    }

    @Override
    protected final void draw_face(int index) {
        ymax = 0;
        ymin = height;
        int i;
        face = obj.face_array[faceOrder[index]];

        opacity = ((double) face.transparency) / 100d;

        // calculate destination and source alpha factors once, before drawing the face
        dstAlpha = (int)  (((100.0 - face.transparency) / 100.0) * 256.0);

        // source alpha
        srcAlpha = (int)  (opacity * 256.0);

        if (drawingMode == 4) {

            colorR = 0;
            colorG = 0;
            colorB = 0;

            // Iterate over all lights and add the color contributions
            for (i = 0; i < lights.length; i++) {
                Colour color = lights[i].shade(face, obj);
                colorR += color.red;
                colorG += color.green;
                colorB += color.blue;
            }

            // Adjust the colors to be within range
            if (colorR > face.colour) {
                colorR = face.colour;
            }
            if (colorG > face.material) {
                colorG = face.material;
            }
            if (colorB > face.layer) {
                colorB = face.layer;
            }

            // Adjust the colors to be within range
            if (colorR < obj.minR) {
                colorR = obj.minR;
            }
            if (colorG < obj.minG) {
                colorG = obj.minG;
            }

            if (colorB < obj.minB) {
                colorB = obj.minB;
            }
            
            // pack the rgb values into an int
            int rCol = colorR << (2 * 8) ; 
            int gCol = colorG << ( 8 ) ;  
            int bCol = colorB  ; 
            int fcolor =  rCol + gCol + bCol;
            
            // ... and slice out the red
            rComp = (fcolor & 0xFF0000);

            // ... then the green
            gComp = (fcolor & 0x00FF00);

            // ... and finally the blue
            bComp = (fcolor & 0x0000FF);

            // now multiply by the destination alpha
            rComp *= dstAlpha;
            gComp *= dstAlpha;
            bComp *= dstAlpha;

            // then shift the results back into their byte positions
            rComp >>= 8;
            gComp >>= 8;
            bComp >>= 8;
        }
 
        v1 = obj.vertex_array[face.vertexId1];
        v2 = obj.vertex_array[face.vertexId2];
        v3 = obj.vertex_array[face.vertexId3];
        quad = false;

        // a fourth vertex index below DEFAULT_ID marks a quad
        if (face.vertexId4 < Shape.DEFAULT_ID) {
            v4 = obj.vertex_array[face.vertexId4];
            quad = true;
        }

        sortVertices(quad);

        if (quad) {
            setQuad(v1, v2, v3, v4);
        } else {
            drawTriangle(v1, v2, v3);
        }


        if (drawingMode == 4) {
            drawTransparent();

        } else {
            drawTransparentShaded();
        }
    }

    /**
     * scan the (filled) SpanBuffer & draw, using the defined color
     */
    final void drawTransparent() {
        int pix;
        int i, j, x1, x2, r, g, b;
        float z1, z2, zper, dz;

        for (i = ymin; i < ymax; i++) {

            // draw the line
            z1 = zminLine[i];
            z2 = zmaxLine[i];

            x1 = xminLine[i] >> 16;
            x2 = xmaxLine[i] >> 16;

            if (x1 > x2) {
                j = x2;
                x2 = x1;
                x1 = j;
                zper = z1;
                z1 = z2;
                z2 = zper;

            }

            // We clip small spans after flipping because otherwise we
            // have to negate several numbers and flip them back.
            if (x1 < 0) {
                if (x2 != x1) {
                    zper = (float) x2 / (float) (x2 - x1);
                } else {
                    zper = 1f;
                }

                z1 = z2 - zper * (z2 - z1);
                x1 = 0;
            }

            // The slope is taken before x2 is clamped to the width. This keeps the depth step
            // matched to the real span length.
            dz = z2 - z1;

            if (x2 != x1) {
                dz = dz / (float) (x2 - x1);
            }

            if (x2 >= width) {
                x2 = width - 1;
            }

            // This starts one pixel before x1 because every pixel test pre-increments pix.
            pix = i * width + x1 - 1;

            // --- paths without fog

            if (fog_on == false) {

                for (j = x1; j < x2; j++) {
                    if(z1 < zbuff[++pix] && z1 > hitherValue && z1 < yonValue) {

                        int sourceRgb = sbuff[pix];
                        r = ((sourceRgb & 0xFF0000) >> 8) * srcAlpha;
                        g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                        b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                        // the colors already include the destination alpha
                        r += rComp;
                        g += gComp;
                        b += bComp;


                        sbuff[ pix  ] =   (r & 0xFF0000) | (g & 0x00FF00) | b;

                        // Storing the blended depth means a face drawn later behind this pixel
                        // fails the depth test and is not blended.
                        zbuff[pix] = z1;
                    }

                    z1 = z1 + dz;
                }

            // --- paths with fog
                
            } else {

                for (j = x1; j < x2; j++) {

                    if (z1 > fogStart) {
                        // In the fog branch the first operand also holds the only ++pix for this
                        // pixel. Pixels past fogEnd fail the test and are not drawn.
                        if (z1 < zbuff[++pix] && z1 < fogEnd && z1 < yonValue) {

                            int sourceRgb = sbuff[pix];

                            // fac runs from about 0 at fogStart to 256 at fogEnd, where the result
                            // is pure fog colour. With fogStart 100 and fogEnd 200, fogFactor is 2.56
                            // and fac at z = 150 is 128.
                            int fac = (int) (256 - ((fogEnd - z1) * fogFactor));

                            r = (sourceRgb & 0xFF0000) * srcAlpha >> 8;
                            g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                            b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                            // the colors already include the destination alpha
                            r += rComp;
                            g += gComp;
                            b += bComp;


                            // fade to foggy color
                            r = r + (int) (((long) (fogr - r) * fac) >> 8);
                            g = g + (((fogg - g) * fac) >> 8);
                            b = b + (((fogb - b) * fac) >> 8);

                            sbuff[pix] = (r & 0xFF0000) | (g & 0x00FF00) | b;

                            zbuff[pix] = z1;
                        }
                    } else if (z1 < zbuff[++pix] && z1 > hitherValue && z1 < yonValue) {

                        int sourceRgb = sbuff[pix];
                        r = (sourceRgb & 0xFF0000) * srcAlpha >> 8;
                        g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                        b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                        // the colors already include the destination alpha
                        r += rComp;
                        g += gComp;
                        b += bComp;

                        sbuff[pix] = (r & 0xFF0000) | (g & 0x00FF00) | b;
                        zbuff[pix] = z1;
                    }
                    z1 = z1 + dz;
                }
            }
        }
    }

    /**
     * scan the (filled) SpanBuffer & draw, using Gouraud filling method
     */
    final void drawTransparentShaded() {
        int pix, pack;
        int i, j, x1, x2, r, g, b, r1, g1, b1, r2, g2, b2, dr, dg, db;
        float z1, z2, zper, dz;
        for (i = ymin; i < ymax; i++) {
            // draw the line
            z1 = zminLine[i];
            z2 = zmaxLine[i];

            x1 = xminLine[i] >> 16;
            x2 = xmaxLine[i] >> 16;
            r1 = leftU[i];
            g1 = leftV[i];
            b1 = leftW[i];
            r2 = rightU[i];
            g2 = rightV[i];
            b2 = rightW[i];

            if (x1 > x2) {
            // We swap all the data first if the span is backwards
            // because only the non-backwards case is implemented.


            // swap the x values
                j = x2;
                x2 = x1;
                x1 = j;

                // swap the r values
                j = r2;
                r2 = r1;
                r1 = j;

                // swap the g values
                j = g2;
                g2 = g1;
                g1 = j;

                // swap the b values
                j = b2;
                b2 = b1;
                b1 = j;

                // swap the z values
                zper = z1;
                z1 = z2;
                z2 = zper;
            }

            if (x1 < 0) {
                // We clip small spans after flipping because otherwise we
                // have to negate several numbers and flip them back.

                if (x2 != x1) {
                    zper = (float) x2 / (float) (x2 - x1);
                } else {
                    zper = 1f;
                }

                r1 = r2 - (int) ((r2 - r1) * zper);
                g1 = g2 - (int) ((g2 - g1) * zper);
                b1 = b2 - (int) ((b2 - b1) * zper);
                z1 = z2 - zper * (z2 - z1);
                x1 = 0;
            }

            dz = z2 - z1;
            dr = r2 - r1;
            dg = g2 - g1;
            db = b2 - b1;

            if (x2 != x1) {
                dz = dz / (float) (x2 - x1);
                dr = dr / (x2 - x1);
                dg = dg / (x2 - x1);
                db = db / (x2 - x1);
            }

            if (x2 >= width) {
                x2 = width - 1;
            }

            pix = i * width + x1 - 1;

            pack = ((r1 & 0xff0000) + ((g1 & 0xff0000) >> 8) + (b1 >> 16));

            // --- paths without fog

            if (fog_on == false) {

                for (j = x1; j < x2; j++) {
                    // The ++pix in the first operand always runs, so pix advances exactly once per
                    // pixel. Keep it first in every branch of these tests, or later pixels land in
                    // the wrong place.
                    if (z1
                            < zbuff[++pix] && z1
                            > hitherValue && z1
                            < yonValue) {

                        // rgb alpha blending
                        int sourceRgb = sbuff[pix];
                        r = (sourceRgb & 0xFF0000) * srcAlpha >> 8;
                        g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                        b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                        // the gouraud colors must be premultiplied with the destination alpha
                        r +=    r1  * dstAlpha >> 8  ;
                        // Here the span colours are treated as 16.16 fixed point, each channel in
                        // bits 16-23. Red can be masked where it is, but green must move down 8
                        // bits and blue 16 bits before weighting, so each lands in its own byte.
                        g += ( (g1 >> 8 ) * dstAlpha) >> 8 ;
                        b += ( (b1 >> 16) * dstAlpha >> 8 ) ;

                        sbuff[pix] = (r & 0xFF0000) | (g & 0x00FF00) | b;
                        zbuff[pix] = z1;
                    }
                    z1 = z1 + dz;
                    r1 = r1 + dr;
                    g1 = g1 + dg;
                    b1 = b1 + db;
                }
            } else {

                // --- paths with fog

                for (j = x1; j < x2; j++) {
                    if (z1 > fogStart) {
                        if (z1 < zbuff[++pix] && z1 < fogEnd && z1 < yonValue) {
                            int fac = (int) (256 - ((fogEnd - z1) * fogFactor));
                            
                             // rgb alpha blending
                            int sourceRgb = sbuff[pix];
                            r = (sourceRgb & 0xFF0000) * srcAlpha >> 8;
                            g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                            b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                            // the gouraud colors must be premultiplied with the destination alpha
                            r += r1  * dstAlpha >> 8  ;
                            g += ((g1 >> 8 ) * dstAlpha) >> 8 ;
                            b += ((b1 >> 16) * dstAlpha >> 8 )  ;
                    
                            r = r + (int) (((long) (fogr - r) * fac) >> 8) ;
                            g = g + (((fogg - g) * fac) >> 8) ;
                            b = b + (((fogb - b) * fac) >> 8) ;

                            sbuff[pix] = (r & 0xFF0000)|  (g & 0x00FF00)|  b ;
                            zbuff[pix] = z1;
                        }
                    } else if (z1 < zbuff[++pix] && z1 > hitherValue && z1 < yonValue) {

                        // rgb alpha blending
                        int sourceRgb = sbuff[pix];
                        r = (sourceRgb & 0xFF0000) * srcAlpha >> 8;
                        g = (sourceRgb & 0x00FF00) * srcAlpha >> 8;
                        b = (sourceRgb & 0x0000FF) * srcAlpha >> 8;

                        // the gouraud colors must be premultiplied with the destination alpha
                        r += r1  * dstAlpha >> 8  ;
                        g += ((g1 >> 8 ) * dstAlpha) >> 8 ;
                        b += ((b1 >> 16) * dstAlpha >> 8 )  ;

                        sbuff[pix] = (r & 0xFF0000)|  (g & 0x00FF00)|  b ;
                        zbuff[pix] = z1;
                    }
                    z1 = z1 + dz;
                    r1 = r1 + dr;
                    g1 = g1 + dg;
                    b1 = b1 + db;
                }
            }
        }
    }

    /**
     * compute the (inverted!) slopes for the left & right hand sides of the
     * given triangle and save them in the SpanBuffer...
     * 
     * Warning: the endScanY positions are scanned TWICE (as they serve as the
     * start position of the next line)
     */
    @Override
    final void addEdge(Vertex v1, Vertex v2, boolean leftSide) {
        x0 = v1.screenx;
        x1 = v2.screenx;
        y0 = v1.screeny;
        y1 = v2.screeny;
        startU = v1.u;
        endU = v2.u;
        startV = v1.v;
        endV = v2.v;
        startW = v1.w;
        endW = v2.w;
        // Picks the first scanline whose centre (row + 0.5) is at or below y0. For y0 = 2.3,
        // ceil(1.8) = 2; for y0 = 2.7 it is 3.
        int startScanY = (int) Math.ceil((y0) - 0.5);
        int endScanY = (int) Math.ceil((y1) - 0.5);
        float z1 = v1.cz;
        float z2 = v2.cz;

        float t0 = 0;
        float t1 = 0;
        float t2 = 0;
        float t3 = 0;
        float t4 = 0;

        float dy = (y1 - y0);
        // An edge that starts and ends on the same scanline gets dy = 1. This avoids dividing by a
        // tiny or zero height, and its single row is still written.
        if (startScanY == endScanY) {
            dy = 1;
        }

        // Calculate the slope of the line
        float dx = ((x1 - x0) / dy);
        float dz = (z2 - z1) / dy;
        float du = (endU - startU) / dy;
        float dv = (endV - startV) / dy;
        float dw = (endW - startW) / dy;

        // sub-pixel pre-step to the first scanline centre
        float ypre = (float) (startScanY - (y0 - 0.5));

        // Clip small slopes to the top of the screen
        if (startScanY < 0) {
            x0 -= (startScanY * dx);
            z1 -= (startScanY * dz);
            startU -= (startScanY * du);
            startV -= (startScanY * dv);
            startW -= (startScanY * dw);
            startScanY = 0;
        }

        // X is kept in 16.16 fixed point, and the draw loops recover the pixel with >> 16. A slope
        // of 0.5 becomes fixdx = 32768.
        int x = (int) ((x0 + ypre * dx) * 65536f);
        int colr = (int) (startU + (ypre * du));
        int colg = (int) (startV + (ypre * dv));
        int colb = (int) (startW + (ypre * dw));
        float z = z1 + ypre * dz;

        // Clip small slopes on the bottom of the screen
        if (endScanY >= height) {
            endScanY = height - 1;
        }

        // Set bounds on the minimum & maximum y positions.
        if (y0 < ymin) {
            ymin = startScanY;
        }
        if (y1 > ymax) {
            ymax = endScanY;
        }

        dx *= 65536f;
        int fixdx = (int) dx;
        if (leftSide) {
            // The loop includes endScanY, so that row is also written by the next edge, and the
            // later write wins. Both ends are clamped to 0..height-1 to match the arrays from
            // allocateSpans.
            for (int i = startScanY; i <= endScanY; i++) {
                xminLine[i] = (x);
                zminLine[i] = z;

                leftU[i] = (colr);
                leftV[i] = (colg);
                leftW[i] = (colb);

                x += fixdx;
                z += dz;

                colr = (int) (colr + du);
                colg = (int) (colg + dv);
                colb = (int) (colb + dw);
            }
        } else {
            for (int i = startScanY; i <= endScanY; i++) {
                xmaxLine[i] = (x);
                zmaxLine[i] = z;

                rightU[i] = (colr);
                rightV[i] = (colg);
                rightW[i] = (colb);

                x += fixdx;
                z += dz;

                colr = (int) (colr + du);
                colg = (int) (colg + dv);
                colb = (int) (colb + dw);

            }
        }

    }

    @Override
    void setObject(Object3d o,int[] sbuf, float[] zbuf, Light[] lights) {
        // only prepare once per object
        if (obj != o) {
            obj = o;
            sbuff = sbuf;
            zbuff = zbuf;
            this.lights = lights;

            // Mode 5 uses the shaded path, which reads per-vertex colours, so lighting is computed
            // per vertex here.
            if (drawingMode == 5) {
                obj.calcVertexNormals();
                obj.calcVertexLighting(lights);
            }
            
            if (fog_on == true) {
                fogStart = World.fogstart;
                fogEnd = World.fogend;
                fogInverseRange = 1.0 / (World.fogend - World.fogstart);
                // fogFactor keeps its fraction. For a fog range of 100, it is 2.56.
                fogFactor = fogInverseRange * 256.0;
            }
            
            hitherValue = hither;
            yonValue = yon;
            
            // The depth sort runs once per bind, with vertex z values as they are at that time.
            calcFaceDepths(obj);
            // draw back faces as well
            obj.setCulling(false);
        }
    }

    /**
     * sort the face indices by the centre of each face's depth range,
     * in descending order of depth
     */
    final void calcFaceDepths(Object3d obj) {
        faceOrder = new int[obj.num_faces];
        float pz[] = new float[obj.num_faces];
        float cent = 0;
        Object cur = null;
        Shape f;

        for (int i = 0; i < faceOrder.length; i++) {
            faceOrder[i] = i;
            f = obj.face_array[i];
            float z0 = obj.vertex_array[f.vertexId1].z;
            float z1 = obj.vertex_array[f.vertexId2].z;
            float z2 = obj.vertex_array[f.vertexId3].z;
            float z3d = 0;
            float z3;
            if (f.vertexId4 != Shape.DEFAULT_ID) {
                z3 = obj.vertex_array[f.vertexId4].z;
            } else {
                // A triangle reuses z0 as its fourth value, so min and max come from its three
                // vertices. Depths 2, 5 and 3 give a centre of 3.5.
                z3 = z0;
            }
            float max = z0;
            if (z1 > max) {
                max = z1;
            }
            if (z2 > max) {
                max = z2;
            }

            if (z3 > max) {
                max = z3;
            }

            float min = z0;
            if (z1 < min) {
                min = z1;
            }
            if (z2 < min) {
                min = z2;
            }

            if (z3 < min) {
                min = z3;
            }
            pz[i] = (max + min) / 2;
        }
        
        quickSort(pz);
    }

    private final void quickSort(float pz[], int lo, int hi) {
        int i = lo, j = hi;

        if (hi > lo) {
            float pivotvalue;
            pivotvalue = pz[(lo + hi) / 2];
            while (i <= j) {
                // Larger values stop i and smaller values stop j, which makes the order
                // descending.
                while ((i < hi) && (pz[i] > pivotvalue)) {
                    i++;
                }
                while ((j > lo) && (pz[j] < pivotvalue)) {
                    j--;
                }
                if (i <= j) {
                    swap(pz, i, j);
                    i++;
                    j--;
                }
            }
            /* recursively sort the lesser lists */
            if (lo < j) {
                quickSort(pz, lo, j);
            }
            if (i < hi) {
                quickSort(pz, i, hi);
            }
        }
    }

    private final void swap(float pz[], int p0, int p1) {
        // swapping pz[p0] and pz[p1]
        float t = pz[p0];
        pz[p0] = pz[p1];
        pz[p1] = t;
        // faceOrder is swapped together with pz so each depth stays paired with its face index.
        int x = faceOrder[p0];
        faceOrder[p0] = faceOrder[p1];
        faceOrder[p1] = x;
    }

    private final void quickSort(float pz[]) {
        quickSort(pz, 0, pz.length - 1);
    }

    public void write(FileOutputStream fos) throws IOException {
        String params = getClassName() + " " + drawingMode + " " + transparency + "\n";
        fos.write(params.getBytes());
    }

    public void read(FileInputStream fis) throws IOException {
        String strParams = readString(fis);
        StringTokenizer st = new StringTokenizer(strParams);

        drawingMode = Integer.parseInt(st.nextToken());

        String buf = st.nextToken();
        transparency = Integer.parseInt(buf);
    }
}
