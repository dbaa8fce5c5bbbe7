package com.pelnerel.jazz3d3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// The Texture class stores a texture, which is a two-dimensional array of pixels.
public class Texture
{
    // The array storing all the pixels in the texture.
    int[] pixels;
    // The width of the texture.
    int width = 0;
    // The height of the texture.
    int height = 0;
    // The number of bits to shift the current coordinates to the right to divide by the texture's width.
    int widthBits = 8;
    // The number of bits to shift the current coordinates to the right to divide by the texture's height.
    int heightBits = 8;
    /**
     * Texture side lengths; each is a power of two whose exponent is the matching shift count,
     * e.g. 256 gives 8.
     */
    public static final int VLARGE = 1024;
    public static final int LARGE = 512;
    public static final int MEDIUM = 256;
    public static final int SMALL = 128;
    public static final int VSMALL = 64;
    // The colour to be rendered as transparent.
    int transparentColour = 0xFFFFFFFF;
    int redMask = 0xFF0000;
    int greenMask = 0x00FF00;
    int blueMask = 0x0000FF;

    // The constructor, which initialises the width, height, widthBits, and heightBits variables, and creates the pixels array.
    public Texture()
    {
        this(Texture.MEDIUM);
    }

    public Texture(int size)
    {
        this(size, size);
    }

    /**
     * Allocates width * height pixels stored as one flat array, e.g. 128 by 64 gives 8192 entries.
     */
    public Texture(int width, int height)
    {
        if (width == VLARGE && width == LARGE && width == MEDIUM && width == SMALL && width == VSMALL
            && height == VLARGE && height == LARGE && height == MEDIUM && height == SMALL && height == VSMALL)
        {
            pixels = new int[MEDIUM * MEDIUM];
            this.width = MEDIUM;
            this.height = MEDIUM;
        }
        else
        {
            pixels = new int[width * height];
            this.height = height;
            this.width = width;
        }
        // Width sizes other than the five constants fall to the default of 8 bits, so the shift
        // only fits the listed sizes.
        switch (width)
        {
            case (VSMALL):
                widthBits = 6;
                break;
            case (SMALL):
                widthBits = 7;
                break;
            case (LARGE):
                widthBits = 9;
                break;
            case (VLARGE):
                widthBits = 10;
                break;
            case (MEDIUM):
            default:
                widthBits = 8;
        }
        switch (height)
        {
            case (VSMALL):
                heightBits = 6;
                break;
            case (SMALL):
                heightBits = 7;
                break;
            case (LARGE):
                heightBits = 9;
                break;
            case (VLARGE):
                heightBits = 10;
                break;
            case (MEDIUM):
            default:
                heightBits = 8;
        }
    }

    // Returns the pixel array.
    public final int[] getTextureArray()
    {
        return pixels;
    }

    // Sets the pixel array.
    public final void setTextureArray(int[] pixels)
    {
        this.pixels = pixels;
    }

    // Returns the texture's height.
    public final int getHeight()
    {
        return height;
    }

    // Returns the texture's width.
    public final int getWidth()
    {
        return width;
    }

    public final void setTransparentColour(int colour)
    {
        this.transparentColour = colour;
    }

    public final void setTransparentColour(int red, int green, int blue)
    {
        // Components are not masked, so each should be 0 to 255; the top byte stays zero, e.g.
        // (255, 0, 0) gives 0xFF0000.
        transparentColour = red << 16 | green << 8 | blue;
    }

    public final int getTransparentColour()
    {
        return transparentColour;
    }

    /**
     *  Adds a layer of pixels to the texture, all non-transparent pixels being copied one-to-one to the same
     *   coordinates in this texture.
     * @param newLayer the new layer to be added
     */
    public final void addTextureLayer(Texture newLayer)
    {
        // Layers whose size differs from this texture leave it unchanged with no error.
        if (newLayer.width != width)
        {
            return;
        }
        if (newLayer.height != height)
        {
            return;
        }
        // k starts at -1 because it is pre-incremented, so it visits indices 0 to width * height -
        // 1 in storage order.
        int k = -1;
        for (int i = 0; i < width; i++)
        {
            for (int j = 0; j < height; j++)
            {
                int temp;
                if ((temp = newLayer.pixels[++k]) != newLayer.transparentColour)
                {
                    pixels[k] = temp;
                }
            }
        }
    }

    /**
     *  Mixes a new layer with this texture, with alpha transparency.
     * @param newLayer the new layer to be added
     * @param amLayer the amount which will be from this layer, and the rest from the new layer
     */
    public final void mixTextureLayer(Texture newLayer, double amLayer)
    {
        // An amount outside 0 to 1 leaves the texture unchanged.
        if ((amLayer < 0.) || amLayer > 1.)
        {
            return;
        }
        if (newLayer.width != width)
        {
            return;
        }
        if (newLayer.height != height)
        {
            return;
        }
        int k = -1;
        double notAmLayer = 1. - amLayer;
        for (int i = 0; i < width; i++)
        {
            for (int j = 0; j < height; j++)
            {
                int pix2;
                if ((pix2 = newLayer.pixels[++k]) != newLayer.transparentColour)
                {
                    int pix1 = pixels[k];
                    // Each channel is scaled and truncated, e.g. amLayer 0.25 with channels 200
                    // here and 100 in the new layer gives 50 + 75 = 125.
                    int red = (int)(((pix1 & redMask) >> 16) * amLayer);
                    int green = (int)(((pix1 & greenMask) >> 8) * amLayer);
                    int blue = (int)((pix1 & blueMask) * amLayer);
                    red += (int)(((pix2 & redMask) >> 16) * notAmLayer);
                    green += (int)(((pix2 & greenMask) >> 8) * notAmLayer);
                    blue += (int)((pix2 & blueMask) * notAmLayer);
                    pixels[k] = (red << 16) | (green << 8) | blue;
                }
            }
        }
    }
    
    public void write(FileOutputStream writeTo) throws IOException
    {
        // The header is text ending in a space, followed by four bytes per pixel with the low byte
        // first, e.g. 0x11223344 is written as 0x44, 0x33, 0x22, 0x11.
        writeTo.write((width + "," + height + "," + transparentColour + " ").getBytes());
        for (int k = 0; k < pixels.length; k++)
        {
            int i = pixels[k];
            
            int l = (i & 0xFF);
            int m = (i & 0xFF00) >> 8;
            int  n = (i & 0xFF0000) >> 16;
            // The shift is signed, but write keeps only the low 8 bits, so sign extension has no
            // effect.
            int  o = (i & 0xFF000000) >> 24;
            writeTo.write(l);
            writeTo.write(m);
            writeTo.write(n);
            writeTo.write(o);
        }
    }
    
    /**
     * The header is not parsed, so the stream must already be past it and pixels must already have
     * the stored length.
     */
    public void read(FileInputStream readFrom) throws IOException
    {
        for (int k = 0; k < pixels.length; k++)
        {
            int i = readFrom.read();
            int j = readFrom.read();
            int l = readFrom.read();
            int m = readFrom.read();
            pixels[k] = (m << 24) | (l << 16) | (j << 8) | i;
        }
    }
}
