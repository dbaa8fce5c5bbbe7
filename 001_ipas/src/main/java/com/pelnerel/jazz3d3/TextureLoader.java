package com.pelnerel.jazz3d3;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;
import java.io.IOException;

public class TextureLoader
{

    private TextureLoader()
    {
    }

    public final static Texture loadImage(String URL)
    {
        return loadImage(URL, Texture.MEDIUM, Texture.MEDIUM);
    }

    public final static Texture loadImage(String URL, int t)
    {
        return loadImage(URL, t, t);
    }

    public final static Texture loadImage(String URL, int texWidth, int texHeight)
    {
        Image img = null;
        try
        {
            // On IOException, img stays null and is still passed on.
            img = (Image) World.getImageResourceLoader().loadResource(URL);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return loadImage(img, texWidth, texHeight);
    }

    public final static Texture loadImage(Image image)
    {
        return loadImage(image, Texture.MEDIUM, Texture.MEDIUM);
    }

    public final static Texture loadImage(Image image, int t)
    {
        return loadImage(image, t, t);
    }

    // Loads an image and converts it into a Texture
    // texWidth, texHeight  - texture width/height 
    public final static Texture loadImage(Image image, int texWidth, int texHeight)
    {
        // Use a MediaTracker to wait until the image is loaded.
        Canvas c = new Canvas();
        MediaTracker mt = new MediaTracker(c);
        mt.addImage(image, 0);
        try
        {
            // An interruption is printed and loading continues regardless.
            mt.waitForID(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Get the width and height
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Get the array of pixels ...
        int[] pixels = new int[width * height];
        PixelGrabber pixg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try
        {
            pixg.grabPixels(100000000L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every pixel other than 0xFFFFFF gets 0x1000000 added to it
        for (int i = 0; i < pixels.length; i++)
        {
            // Adding 0x1000000 raises the top byte by one and wraps in int, e.g. 0xFF102030
            // becomes 0x00102030.
            if (pixels[i] != 0xFFFFFF)
            {
                pixels[i] += 0x1000000;
            }
        }

        // Resample the image to the texture size.
        Texture texture = new Texture(texWidth, texHeight);

        resample(pixels, width, height, texture.pixels, texWidth, texHeight);

        // release the temporary references
        image = null;
        pixels = null;
        System.gc();

        return texture;
    }

    // Resamples an integer array of pixels into the output array by nearest-neighbour sampling.
    static final void resample(int[] inpix, int inwidth, int inheight, int[] outpix, int outwidth, int outheight)
    {

        double tx, dtx, deltay;

        // Source pixels per output pixel, e.g. 512 in and 256 out gives 2, taking every second
        // column.
        dtx = (double) inwidth / (double) outwidth;
        deltay = (double) inheight / (double) outheight;

        for (int i = 0, off = 0; i < outheight; i++, off += outwidth)
        {
            // The row index is truncated, so each output row copies the top source row of its
            // band.
            int yoff = (int) (deltay * i) * inwidth;
            tx = 0;
            for (int j = 0; j < outwidth; j++)
            {
                outpix[off + j] = inpix[(int) tx + yoff];
                tx += dtx;
            }
        }
    }
}
