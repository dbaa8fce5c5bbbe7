/*
 * Draws mesh faces in one of three ways: as anti-aliased edges, as one pixel per vertex, or as a
 * small texture stamped at each vertex. Every pixel is depth-tested against zbuff and, inside the
 * fog range, blended towards the fog colour. draw_face loads the face's corners into the shared
 * fields v1 to v4 and copies the clip and fog distances into fields. It then calls drawQuad or
 * drawTriangle, which switch on drawingMode and funnel all output through plot or plotTextured
 * into plotPixel. write and read store the pen colour, drawing mode and hidden flag as one text
 * line.
 */
package com.pelnerel.jazz3d3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Renders the objects as outline mesh.
 */
public class RenderOutline extends Render {
    int lineCount;
    int lineWidth;
    int fillMode;
    int clipFlag;
    int vertexMode;
    int cullMode;

    int shadeMode;
    int blendMode;
    /**
     * Pen colour channels, expected in 0..255, because drawLine scales each one by a weight of up
     * to 256 and masks the result back into its own byte.
     */
    protected int lred = 255, lgreen = 255, lblue = 255;

    int pixelRed;
    int pixelGreen;
    int pixelBlue;
    /**
     * Recomputed for each pixel by plotPixel: 0 keeps the pixel colour and 256 gives the full fog
     * colour.
     */
    int fogFactor;
    int fogScale; //fogfactor/distance
    /**
     * Set once per face in draw_face from the World fog range and reused by plotPixel for every
     * pixel of that face.
     */
    double fogReciprocal;
    /**
     * hitherDepth and yonDepth are copied from hither and yon at the start of each face and bound
     * the depth test in plotPixel.
     */
    double depthScale, hitherDepth, yonDepth;
    double fogStart, fogEnd;
    protected int col;
    protected boolean hidden = false;
    /**
     * The stamp is square with a power-of-two side, and widthBits is its log2, so plotTextured can
     * find a texel row with a shift instead of a multiply.
     */
    int imageWidth = 16, imageHeight = 16, widthBits = 4, heightBits = 4;
    int transparentColour = 0;

    //image sizes for setImageSize
    public static final int SIXTEEN = 0;
    public static final int THIRTYTWO = 1;
    public static final int SIXTYFOUR = 2;

    public RenderOutline() {
        drawingMode = 0;
    }

    public final void setHiddenLineRemoval(boolean which) {
        hidden = which;
    }

    public final boolean getHiddenLineRemoval() {
        return hidden;
    }

    @Override
    public Render cloneRenderer() {
        // Only the drawing mode is carried over, so the clone starts with a white pen, hidden-line
        // removal off and 16-pixel stamps.
        RenderOutline r = new RenderOutline();
        r.setDrawingMode(drawingMode);
        return r;
    }

    public final void setImageSize(int size) {
        // The size code is a power-of-two exponent offset by 4: THIRTYTWO (1) gives 5 bits and 1
        // << 5 = 32 pixels a side.
        widthBits = heightBits = size + 4;
        imageWidth = imageHeight = 1 << widthBits;
    }

    @Override
    public final int setVertexImage(Texture img) {
        //resample to required size
        Texture flat = new Texture();
        // Textures are resampled to the current stamp size, so setImageSize has to be called
        // before textures are added for the sizes to match what plotTextured indexes.
        resample(img, flat);
        flat.transparentColour = img.transparentColour;
        textures = addTexture(flat, textures, textureCount++);
        // Returns the count after the increment, which is one more than the count handed to
        // addTexture.
        return textureCount;
    }

    /**
     * brute force resampling
     */
    final void resample(Texture source, Texture flat) {
        // Nearest-neighbour sampling. Each target pixel takes the source pixel at the truncated
        // scaled position. A 64-wide source into 16 gives xstep 4 and reads columns 0, 4, 8 … 60.
        // An 8-wide source gives xstep 0.5 and repeats each column twice.
        int w1 = source.getWidth();
        int h1 = source.getHeight();
        int w2 = imageWidth;
        int h2 = imageHeight;
        int i, j;
        double xstep, ystep;
        double x;
        flat.pixels = new int[imageWidth * imageHeight];
        //resampling steps
        xstep = (double) w1 / w2;
        ystep = (double) h1 / h2;
        for (i = 0; i < h2; i++) {
            int s = i * w2;
            // Source row start: the truncated scaled row index times the source width.
            int t = ((int) (ystep * i)) * w1;
            x = 0.0;
            for (j = 0; j < w2; j++) {
                flat.pixels[j + s] = source.pixels[(int) x + t];
                x += xstep;
            }
        }
    }

    @Override
    protected void draw_face(int f) {
        // Back-face culling applies only when hidden-line removal is on and the mode is 0 or 1.
        // Textured vertex mode 2 skips only invisible faces.
        if (hidden && drawingMode != 2) {
            if (obj.culled(obj.face_array[f]) || !obj.visible(obj.face_array[f])) {
                return;
            }
        } else {
            if (!obj.visible(obj.face_array[f])) {
                return;
            }
        }
        ymax = 0;
        ymin = height;
        Shape current_face = obj.face_array[f];
        //set line colour
        col = (lred << 16) + (lgreen << 8) + (lblue);

        // Equal fog start and end give an infinite reciprocal. For a range of 100..300 the
        // reciprocal is 0.005.
        fogReciprocal = 1.0 / (World.fogend - World.fogstart);
        fogScale = (int) (fogReciprocal * 256);

        v1 = obj.vertex_array[current_face.vertexId1];
        v2 = obj.vertex_array[current_face.vertexId2];
        // Objects of type 2 also get the v1–v2 edge drawn at once, before the rest of the face is
        // processed as usual.
        if (obj.type == 2) {
            drawLine(v1, v2);
        }
        v3 = obj.vertex_array[current_face.vertexId3];
        quad = false;
        //a fourth vertex index below this limit marks a quad
        if (current_face.vertexId4 < Shape.DEFAULT_ID) {
            // A fourth index below DEFAULT_ID means the face is a Quad, so the cast is only
            // reached for quads.
            v4 = obj.vertex_array[((Quad) current_face).vertexId4];
            quad = true;
        }

        hitherDepth = hither;
        yonDepth = yon;
        fogStart = World.fogstart;
        fogEnd = World.fogend;

        if (quad) {
            drawQuad();
        } else {
            drawTriangle();
        }
    }


    final void drawQuad() {
        switch (drawingMode) {
            case 0:
                drawLine(v1, v2);
                drawLine(v2, v3);
                drawLine(v3, v4);
                drawLine(v4, v1);
                break;
            case 1:
                plot((int) v1.screenx, (int) v1.screeny, v1.cz, col);
                plot((int) v2.screenx, (int) v2.screeny, v2.cz, col);
                plot((int) v3.screenx, (int) v3.screeny, v3.cz, col);
                plot((int) v4.screenx, (int) v4.screeny, v4.cz, col);
                break;
            case 2:
                plotTextured((int) v1.screenx, (int) v1.screeny, v1.cz, v1.textureIndex);
                plotTextured((int) v2.screenx, (int) v2.screeny, v2.cz, v2.textureIndex);
                plotTextured((int) v3.screenx, (int) v3.screeny, v3.cz, v3.textureIndex);
                plotTextured((int) v4.screenx, (int) v4.screeny, v4.cz, v4.textureIndex);
                break;
        }
    }

    final void drawTriangle() {
        switch (drawingMode) {
            case 0:
                drawLine(v1, v2);
                drawLine(v2, v3);
                drawLine(v3, v1);
                break;
            case 1:
                plot((int) v1.screenx, (int) v1.screeny, v1.cz, col);
                plot((int) v2.screenx, (int) v2.screeny, v2.cz, col);
                plot((int) v3.screenx, (int) v3.screeny, v3.cz, col);
                break;
            case 2:
                plotTextured((int) v1.screenx, (int) v1.screeny, v1.cz, v1.textureIndex);
                plotTextured((int) v2.screenx, (int) v2.screeny, v2.cz, v2.textureIndex);
                plotTextured((int) v3.screenx, (int) v3.screeny, v3.cz, v3.textureIndex);
                break;
        }
    }

    public final void setPenColour(int r, int g, int b) {
        lred = r;
        lgreen = g;
        lblue = b;
    }

    public final int getPenColourR() {
        return lred;
    }

    public final int getPenColourG() {
        return lgreen;
    }

    public final int getPenColourB() {
        return lblue;
    }

    //Wu style anti-aliased line, two pixels per step with depth
    final void drawLine(Vertex v1, Vertex v2) {
        float x1 = v1.screenx, x2 = v2.screenx;
        float y1 = v1.screeny, y2 = v2.screeny;
        float z1 = v1.cz, z2 = v2.cz;
        float dx = (x2 - x1), dy = (y2 - y1), dz = (z2 - z1);
        // Steps along whichever axis changes more, so every step moves exactly one pixel on that
        // axis and the other axis changes by at most one.
        if (((dx > 0) ? dx : -dx) > ((dy > 0) ? dy : -dy)) {
            // Swaps the endpoints, depth included, so x always increases along the loop, then
            // recomputes the deltas.
            if (x1 > x2) {
                float t = x1;
                x1 = x2;
                x2 = t;
                t = y1;
                y1 = y2;
                y2 = t;
                t = z1;
                z1 = z2;
                z2 = t;
                dx = (x2 - x1);
                dy = (y2 - y1);
                dz = (z2 - z1);
            }
            // gradient is the y change per pixel in x and grad is the depth change. Here |dx|
            // exceeds |dy|, so dx is not zero.
            float gradient = dy * (1.0f / dx);
            float grad = dz * (1.0f / dx);
            // Rounds the start to the nearest pixel column and slides y and z along the line to
            // that column.
            float xpxl1 = (float) Math.floor(x1 + 0.5);
            float yend = y1 + gradient * (xpxl1 - x1);
            float zz = z1 + grad * (xpxl1 - x1);
            // xgap is how much of the first pixel column the line covers, and it dims the endpoint
            // pair.
            float xgap = invFraction(x1 + 0.5f);
            int W = 256;  //intensity
            int w0, w1;
            int px = (int) xpxl1;
            int py = (int) yend;
            // Intensity is split between rows py and py+1 by the fraction of y. With yend 10.25
            // and xgap 1, w0 is 192 and w1 is 64.
            w0 = (int) (W * invFraction(yend) * xgap);
            w1 = (int) (W * fraction(yend) * xgap);
            // Scales each channel by w/256 and keeps it in its own byte. With a white pen and w0
            // 192: 255*192 = 0xBF40, which after the shifts and masks gives 191 in each of red,
            // green and blue.
            int colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
            int colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
            plot(px, py, zz, colr0);
            plot(px, py + 1, zz, colr1);
            float intery = yend + gradient;
            float interz = zz + grad;
            //last point
            float xend = (float) Math.floor(x2 + 0.5);
            yend = y2 + gradient * (xend - x2);
            zz = z2 + grad * (xend - x2);
            xgap = invFraction(x2 - 0.5f);
            int xpxl2 = (int) xend;
            py = (int) yend;
            w0 = (int) (W * invFraction(yend) * xgap);
            w1 = (int) (W * fraction(yend) * xgap);
            colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
            colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
            plot(xpxl2, py, zz, colr0);
            plot(xpxl2, py + 1, zz, colr1);
            // Covers only the columns strictly between the two endpoint columns, which were
            // already plotted.
            for (px = (int) (xpxl1) + 1; px < xpxl2; px++) {
                w0 = (int) (invFraction(intery) * W);
                w1 = (int) (fraction(intery) * W);
                colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
                colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
                plot(px, (int) intery, interz, colr0);
                plot(px, (int) intery + 1, interz, colr1);
                intery += gradient;
                interz += grad;
            }
        } else {
            // Mirror of the x-major case with the axes swapped: y always increases and the two
            // pixels of each pair sit side by side in x.
            if (y1 > y2) {
                float t = x1;
                x1 = x2;
                x2 = t;
                t = y1;
                y1 = y2;
                y2 = t;
                t = z1;
                z1 = z2;
                z2 = t;
                dx = (x2 - x1);
                dy = (y2 - y1);
                dz = (z2 - z1);
            }
            float gradient = dx * (1.0f / dy);
            float grad = dz * (1.0f / dy);
            float ypxl1 = (float) Math.floor(y1 + 0.5);
            float xend = x1 + gradient * (ypxl1 - y1);
            float zz = z1 + grad * (ypxl1 - y1);
            float ygap = invFraction(y1 + 0.5f);
            int W = 256;  //intensity
            int w0, w1;
            int px = (int) xend, py = (int) ypxl1;
            w0 = (int) (W * invFraction(xend) * ygap);
            w1 = (int) (W * fraction(xend) * ygap);
            int colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
            int colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
            plot(px, py, zz, colr0);
            plot(px + 1, py, zz, colr1);
            float interx = xend + gradient;
            float interz = zz + grad;
            //last point
            float yend2 = (float) Math.floor(y2 + 0.5);
            xend = x2 + gradient * (yend2 - y2);
            zz = z2 + grad * (yend2 - y2);
            ygap = invFraction(y2 - 0.5f);
            int ypxl2 = (int) yend2;
            px = (int) xend;
            w0 = (int) (W * invFraction(xend) * ygap);
            w1 = (int) (W * fraction(xend) * ygap);
            colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
            colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
            plot(px, ypxl2, zz, colr0);
            plot(px + 1, ypxl2, zz, colr1);
            for (py = (int) ypxl1 + 1; py < ypxl2; py++) {
                w0 = (int) (invFraction(interx) * W);
                w1 = (int) (fraction(interx) * W);
                colr0 = (w0 * lred) << 8 & 0xff0000 | (w0 * lgreen) & 0xff00 | (w0 * lblue) >> 8;
                colr1 = (w1 * lred) << 8 & 0xff0000 | (w1 * lgreen) & 0xff00 | (w1 * lblue) >> 8;
                plot((int) interx, py, interz, colr0);
                plot((int) interx + 1, py, interz, colr1);
                interx += gradient;
                interz += grad;
            }
        }
    }

    final float invFraction(float x) {
        return 1.0f - fraction(x);
    }

    final float fraction(float x) {
        // Truncates toward zero, so a negative input gives a negative result: -0.25 gives -0.25,
        // not 0.75.
        return x - ((int) x);
    }

    final void addEdge(Vertex vertex1, Vertex vertex2, boolean bright) {
    }

    final void plot(int px, int py, float z, int col) {
        // Drops any pixel outside the width by height screen before the buffer index is computed.
        if (px < 0 || px > width - 1 || py < 0 || py > height - 1) {
            return;
        }
        int s = width * py + px;
        plotPixel(col, s, z);
    }

    final void plotPixel(int col, int s, float z) {
        // Inside the fog range the depth test checks only the yon distance. Outside it, the pixel
        // must also lie beyond hither.
        if (fog_on && z > fogStart && z < fogEnd) {//fog range
            if (z < zbuff[s] && z < yonDepth) { //depth test
                // 256 means full fog colour. With a fog range of 100..300, z=200 gives 128.
                fogFactor = (int) (256 - ((fogEnd - z) * fogReciprocal * 256));
                pixelRed = col & 0xff0000;
                pixelGreen = col & 0xff00;
                pixelBlue = col & 0xff;
                // The red term is widened to long because a masked red value of up to 0xff0000
                // times a factor of up to 256 does not fit in an int. For example, red 0xff0000
                // with fogr 0 and factor 128 becomes 0x7f8000, which is masked to 0x7f0000.
                pixelRed += ((long) (fogr - pixelRed) * fogFactor) >> 8;
                pixelGreen += ((fogg - pixelGreen) * fogFactor) >> 8;
                pixelBlue += ((fogb - pixelBlue) * fogFactor) >> 8;
                // Masking removes bits that spill from one channel into the next when the blend is
                // made.
                sbuff[s] = pixelRed & 0xff0000 | pixelGreen & 0xff00 | pixelBlue;
                zbuff[s] = z;
            }
        } else if (z < zbuff[s] && z > hitherDepth && z < yonDepth) { //depth test
            sbuff[s] = col;
            zbuff[s] = z;
        }
    }

    final void plotTextured(int x, int y, float z, int index) {
        //outside of boundry
        if (x < -imageWidth || x > (width - 1) || y < -imageHeight || y > (height - 1)) {
            return;
        }
        //from upper left, 
        int s = width * y + x;
        int px, py;
        texturePixels = textures[index].pixels;
        int col;
        transparentColour = textures[index].transparentColour;
        int fogFactor = (int) (fogReciprocal * 256);
        for (py = 0; py < imageHeight; py++) {
            for (px = 0; px < imageWidth; px++) {
                //outside of viewport stops
                if (y + py >= height) {
                    continue;
                }
                if (x + px >= width) {
                    continue;
                }
                if (y + py < 0) {
                    continue;
                }
                if (x + px < 0) {
                    continue;
                }
                // The row offset is py shifted by widthBits, which equals py times imageWidth
                // because the width is a power of two.
                col = texturePixels[(py << widthBits) + px];
                // Texels equal to the texture's transparent colour are skipped, and the whole
                // stamp shares the vertex's single depth z.
                if (col != transparentColour) {
                    plotPixel(col, width * (y + py) + (x + px), z);
                }
            }
        }
    }

    public void write(FileOutputStream fp) throws IOException {
        // One space-separated line: class name, red, green, blue, drawing mode, then true or false
        // for hidden-line removal.
        String str = getClassName() + " " + lred + " " + lgreen + " " + lblue + " " + drawingMode + " " + hidden + "\n";
        fp.write(str.getBytes());
    }

    public void read(FileInputStream fp) throws IOException {
        // Parses red, green, blue, drawing mode and the hidden flag in that order. A missing token
        // throws NoSuchElementException and a non-number throws NumberFormatException.
        String tokens = readString(fp);
        StringTokenizer st = new StringTokenizer(tokens);
        lred = Integer.parseInt(st.nextToken());
        lgreen = Integer.parseInt(st.nextToken());
        lblue = Integer.parseInt(st.nextToken());
        drawingMode = Integer.parseInt(st.nextToken());
        String hid = st.nextToken();
        // Boolean.valueOf gives false for anything other than "true" in any case.
        hidden = Boolean.valueOf(hid).booleanValue();
    }
}
