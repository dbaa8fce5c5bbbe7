package drasanor.py3dtools.perspective;

import com.pelnerel.jazz3d3.Render;
import com.pelnerel.jazz3d3.RenderOutline;
import com.pelnerel.jazz3d3.Shape;
import com.pelnerel.jazz3d3.Vertex;
import com.pelnerel.jazz3d3.World;

/**
 * Draws only the edge between vertices 1 and 2 of each face and depth-tests every pixel.
 */
public class BresenhamRenderer extends RenderOutline {
    /*
     * Wire renderer that uses the integer Bresenham algorithm
     */

    //shared stuff, avoid new being called repeatedly
    int tempr; //red component
    int tempg; //green component
    int tempb; //blue component
    int tempdd; //temp fog factor
    double tfogg; //temp fog depth
    double tfog; //fog equation
    double tempd; //temp distance
    double hither2; //beginning of scene
    double yon2; //end of scene
    double fogstart2;
    double fogend2;

    public Render cloneRenderer() {
        return new BresenhamRenderer();
    }

    /**
     * With hidden set, only faces that are visible and not culled get drawn. Otherwise only
     * visible faces are drawn.
     */
    protected final void draw_face(int face) {
        Shape f = obj.getFace(face);

        if (hidden) {
            if (obj.culled(f) || !obj.visible(f)) {
                return;
            }
        }
        else {
            if (!obj.visible(f)) {
                return;
            }
        }

        //setup flats/scanlines
        ymax = 0;
        ymin = height;

        //setup default colour
        col = (lred << 16) + (lgreen << 8) + lblue;

        //setup fog vars
        tfog = 1.0 / (World.fogend - World.fogstart);
        // Scaled by 256 with its fraction kept. For example, a fog range of 100 gives tfog 0.01 and
        // tfogg 2.56.
        tfogg = tfog * 256;

        //line end points
        v1 = obj.getVertex(f.getVertexID(1));
        v2 = obj.getVertex(f.getVertexID(2));

        hither2 = hither;
        yon2 = yon;
        fogstart2 = World.fogstart;
        fogend2 = World.fogend;

        drawBresenhamLine(v1, v2);
    }


    //Bresenham line drawing with linear depth interpolation

    final void drawBresenhamLine(Vertex p1, Vertex p2) {
        int x1 = (int) p1.screenx;
        int x2 = (int) p2.screenx;
        int y1 = (int) p1.screeny;
        int y2 = (int) p2.screeny;
        int d, ax, ay, sx, sy, dx, dy;

        float z1 = p1.cz;
        float z2 = p2.cz;
        float dz, zstep;

        dx = x2 - x1;
        dy = y2 - y1;
        dz = z2 - z1;

        int len;

        if (dy < 0) {
            ay = -dy;
            sy = -1;
        }
        else {
            ay = dy;
            sy = 1;
        }

        if (dx < 0) {
            ax = -dx;
            sx = -1;
        }
        else {
            ax = dx;
            sx = 1;
        }
        // len is zero for a single-point line, which makes zstep NaN or infinite. Only the first
        // dot is plotted in that case, because the loops don't run.
        len = ax > ay ? ax : ay;

        // Error terms are doubled so the decision stays in integers without the half step.
        ay <<= 1;
        ax <<= 1;

        plotdot(x1, y1, z1);

        zstep = dz / len;

        if (ax > ay) {
            d = ay - (ax >> 1);
            while (x1 != x2) {
                if (d >= 0) {
                    y1 += sy;
                    d -= ax;
                }
                x1 += sx; //x+1 if from left to right
                z1 += zstep;
                d += ay;

                plotdot(x1, y1, z1);
            }
        }
        else {
            d = ax - (ay >> 1);
            while (y1 != y2) {
                if (d >= 0) {
                    x1 += sx;
                    d -= ay;
                }
                y1 += sy;
                z1 += zstep;
                d += ax;

                plotdot(x1, y1, z1);
            }
        }
    }

    final void plotdot(int x, int y, float zL) {
        // Clipping happens per pixel, so off-screen lines still walk their whole length.
        if (x < 0 || x > width - 1 || y < 0 || y > height - 1) {
            return;
        }

        draw_real_dot(width * y + x, zL);
    }

    final void draw_real_dot(int p, float zL) {
        // Inside the fog band, the near clip (hither) isn't checked, only the far clip (yon).
        if (fog_on && zL > fogstart2 && zL < fogend2) {
            if (zL < zbuff[p] && zL < yon2) {
                tempdd = (int) (256 - (fogend2 - zL) * tfogg);

                tempr = lred << 16;
                tempg = lgreen << 8;
                tempb = lblue;

                // The channels are kept at their shifted positions and masked afterwards. fogr and
                // fogg must be pre-shifted to match.
                tempr += ((long) (fogr - tempr) * tempdd) >> 8;
                tempg += ((fogg - tempg) * tempdd) >> 8;
                tempb += ((fogb - tempb) * tempdd) >> 8;
                sbuff[p] = (tempr & 0xff0000) | (tempg & 0xff00) | tempb;
                zbuff[p] = zL;
            }
        }
        else if (zL < zbuff[p] && zL > hither2 && zL < yon2) {
            sbuff[p] = (lred << 16) | (lgreen << 8) | lblue;
            zbuff[p] = zL;
        }
    }

    final void scan_side(Vertex v1, Vertex v2, boolean t) {
    } //do nothing
}
