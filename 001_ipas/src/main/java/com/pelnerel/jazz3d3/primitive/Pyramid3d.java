package com.pelnerel.jazz3d3.primitive;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Triangle;

/**
 * Quick and dirty way to build a pyramid create in RAM. We can then tinker
 * with these values before finalizing things with prepForDisplay().<p>
 */

public class Pyramid3d extends Object3d {

  /**
   * Build a pyramid with the specified number of sides, at the given
   * position.<p>
   */

  public Pyramid3d(int _sides, double _x, double _y, double _z) {

    super(_x, _y, _z);
    buildVertices(_sides);
    buildFaces(_sides);
    cleanUp();
    prepForDisplay(true);

  }

  /**
   * Add the vertices needed to form this pyramid.<p>
   */

  final void buildVertices(int _sides) {

    double angle;
    double rads;
    double angle_step;

    // Vertex 0 is the apex and vertex _sides+1 is the base centre, with base rim vertices numbered
    // 1 to _sides between them.
    addVertex(0,0f,.5f,0f);

    angle=0;
    rads=Math.PI/180;
    // The rim is spaced evenly, e.g. four sides gives a 90 degree step, placing rim vertices on a
    // circle of radius 0.5.
    angle_step=360.0/_sides;

    for(int n=0; n<_sides; n++) {

      addVertex(n+1,(float)Math.sin(angle*rads)/2,-0.5f,(float)Math.cos(angle*rads)/2);
      angle+=angle_step;

    }

    addVertex(_sides+1,0f,-.5f,0f);

  }

  /**
   * Build the faces connecting vertices for this object.<p>
   */

  final void buildFaces(int _sides) {

    int r=255;
    int g=255;
    int b=255;

    // Each pass adds one side triangle up to the apex and one base triangle down to the centre;
    // the pair after the loop closes the gap from rim vertex _sides back to vertex 1.
    for(int n=0; n<_sides-1; n++) {

      addTriangle(new Triangle(0,n+1,n+2,  r,g,b));
      addTriangle(new Triangle(_sides+1,n+2,n+1,  r,g,b));

    }

    addTriangle(new Triangle(0,_sides,1,  r,g,b));
    addTriangle(new Triangle(_sides+1,1,_sides,  r,g,b));

    buildUVs(_sides);

  }

  /**
   * Create and assign wrap UVs for each face.<p>
   */

  final void buildUVs(int _sides) {

    float fd=1f/_sides;

    // Faces alternate side, base, starting at 1, so side n is face 2n+1 and base n is face 2n+2;
    // each gets a 1/_sides slice of u.
    for(int n=0; n<_sides; n++) {

      setUV(n*2+1,1);
      setWrapUV(n*2+1,1, n*fd,((n+1)*fd), 0,0.5f);
      setUV(n*2+2,1);
      setWrapUV(n*2+2,1, n*fd,((n+1)*fd), 0.5f,1f);

    }

  }

}
