/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing World: a plain renderer, not the
 * library. An AWT Panel (an Applet can't be made headless) that owns the camera, the lights and the
 * objects. A frame is drawn by projecting each visible object's vertices through the camera and
 * handing its faces to the object's renderer, which fills the colour and depth buffers; drawImage
 * puts the frame on the panel.
 */
package com.pelnerel.jazz3d3;

import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.Vector;

public class World extends Panel {
    public static double fogstart = 0;
    public static double fogend = Render.yon;

    Camera3d camera = new Camera3d();
    Vector objects = new Vector();
    Vector lights = new Vector();
    int nextID = 0;
    int background = 0;
    BufferedImage frame;
    int[] sbuff;
    float[] zbuff;

    public World() {
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouseDown(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                mouseUp(e.getX(), e.getY());
            }

            public void mouseDragged(MouseEvent e) {
                mouseDrag(e.getX(), e.getY());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public static ResourceLoader getImageResourceLoader() {
        return new ImageResourceLoader(Toolkit.getDefaultToolkit());
    }

    public static ResourceLoader getFontResourceLoader() {
        return new URLConnectionResourceLoader();
    }

    public Camera3d getCamera() {
        return camera;
    }

    /** The library's registration; this stand-in has nothing to register. */
    public void setRegCode(String code) {
    }

    public void setAntiAliasing(boolean on) {
    }

    public void setDelay(int delay) {
    }

    public void addLight(Light light) {
        lights.addElement(light);
    }

    public void setBackgroundColour(int r, int g, int b) {
        background = (r << 16) | (g << 8) | b;
    }

    /** Adds the object and returns its id. */
    public synchronized int addObject(Object3d object) {
        object.id = nextID++;
        objects.addElement(object);
        return object.id;
    }

    public synchronized void deleteObject(int id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (((Object3d) objects.elementAt(i)).id == id) {
                objects.removeElementAt(i);
            }
        }
    }

    /** Objects are read afresh on every frame, so there is nothing to prepare. */
    public void prepNewObjects() {
    }

    /** Sizes the buffers to the panel and clears them to the background and the far depth. */
    public synchronized void prepareCanvas() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            frame = null;
            return;
        }
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            sbuff = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
            zbuff = new float[w * h];
        }
        Arrays.fill(sbuff, background);
        Arrays.fill(zbuff, Render.MAX_Z);
    }

    public synchronized void generateImage() {
        if (frame == null) {
            return;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        Render.width = w;
        Render.height = h;
        Render.centerX = w / 2;
        Render.centerY = h / 2;
        // The camera's axes: f looks at the target, u is up on the screen, r is right.
        Vertex f = new Vertex(camera.atX - camera.x, camera.atY - camera.y, camera.atZ - camera.z);
        f.normalize();
        float upAlong = camera.up.x * f.x + camera.up.y * f.y + camera.up.z * f.z;
        Vertex u = new Vertex(camera.up.x - upAlong * f.x, camera.up.y - upAlong * f.y, camera.up.z - upAlong * f.z);
        u.normalize();
        Vertex r = u.cross(f);
        float scale = (float) Render.focal * Render.centerX;
        Light[] lightArray = (Light[]) lights.toArray(new Light[lights.size()]);
        for (int i = 0; i < objects.size(); i++) {
            Object3d o = (Object3d) objects.elementAt(i);
            if (!o.visible || o.renderer == null) {
                continue;
            }
            for (int n = 0; n < o.num_vert; n++) {
                Vertex v = o.vertex_array[n];
                float dx = o.x + v.x - camera.x, dy = o.y + v.y - camera.y, dz = o.z + v.z - camera.z;
                v.cx = dx * r.x + dy * r.y + dz * r.z;
                v.cy = dx * u.x + dy * u.y + dz * u.z;
                v.cz = dx * f.x + dy * f.y + dz * f.z;
                v.screenx = Render.centerX + scale * v.cx / v.cz;
                v.screeny = Render.centerY - scale * v.cy / v.cz;
            }
            o.calcFaceNormals();
            Render renderer = o.renderer;
            if (renderer.xminLine == null || renderer.xminLine.length != h) {
                renderer.setup();
            }
            renderer.obj = null;
            renderer.setObject(o, sbuff, zbuff, lightArray);
            for (int n = 0; n < o.num_faces; n++) {
                renderer.draw_face(n);
            }
        }
    }

    /** Puts the last frame on the panel, when the panel can be drawn on. */
    public synchronized void drawImage() {
        Graphics g = getGraphics();
        if (g != null && frame != null) {
            g.drawImage(frame, 0, 0, null);
            g.dispose();
        }
    }

    public void finishCanvas() {
        Toolkit.getDefaultToolkit().sync();
    }

    public synchronized void redraw() {
        prepareCanvas();
        generateImage();
        drawImage();
        finishCanvas();
    }

    public synchronized void destroy() {
        objects.removeAllElements();
        lights.removeAllElements();
    }

    public boolean mouseDown(int x, int y) {
        return false;
    }

    public boolean mouseUp(int x, int y) {
        return false;
    }

    public boolean mouseDrag(int x, int y) {
        return false;
    }
}
