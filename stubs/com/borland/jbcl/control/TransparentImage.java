// Stand-in for JBuilder's com.borland.jbcl.control.TransparentImage (not served): a component that
// is not opaque and draws an image, written from its callers. Its preferred size is the image's
// size. With the default alignment 0 the image is stretched over the component; any other
// alignment draws it at its own size, centred. An edge is drawn round it unless setDrawEdge(false).
package com.borland.jbcl.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class TransparentImage extends JComponent {
    private Image image;
    private boolean drawEdge = true;
    private int alignment;

    public TransparentImage() {
        setOpaque(false);
    }

    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    public void setImageName(String name) {
        ImageIcon icon = new ImageIcon(name);
        setImage(icon.getIconWidth() > 0 ? icon.getImage() : null);
    }

    public void setDrawEdge(boolean drawEdge) {
        this.drawEdge = drawEdge;
        repaint();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        repaint();
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || image == null || image.getWidth(this) < 0) return super.getPreferredSize();
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        if ((flags & (ImageObserver.WIDTH | ImageObserver.HEIGHT)) != 0) revalidate();
        return super.imageUpdate(img, flags, x, y, w, h);
    }

    protected void paintComponent(Graphics g) {
        if (image != null) {
            if (alignment == 0) {
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
            } else {
                g.drawImage(image, (getWidth() - image.getWidth(this)) / 2,
                            (getHeight() - image.getHeight(this)) / 2, this);
            }
        }
        if (drawEdge) {
            g.setColor(Color.gray);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
