/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing Colour: the colour a Light gives a
 * face or vertex, each channel 0 to 255.
 */
package com.pelnerel.jazz3d3;

public class Colour {
    public int red;
    public int green;
    public int blue;

    final void reset() {
        red = green = blue = 0;
    }
}
