/*
 * Stand-in for the 3D library's (com.pelnerel.jazz3d3) missing Triangle: a three-vertex face over
 * vertices a, b, c in colour r, g, b.
 */
package com.pelnerel.jazz3d3;

public class Triangle extends Shape {
    public Triangle(int a, int b, int c, int red, int green, int blue) {
        super(a, b, c, red, green, blue);
    }
}
