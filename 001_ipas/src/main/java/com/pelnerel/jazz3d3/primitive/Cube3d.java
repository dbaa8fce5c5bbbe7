package com.pelnerel.jazz3d3.primitive;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Quad;

/**
 * Quick and dirty way to build a cube in RAM. We can then tinker with these
 * values before finalizing things with prepForDisplay().<p>
 */

public class Cube3d extends Object3d {

  /**
   * Builds a cube at the given coordinates.<p>
   */

  public Cube3d(double _x, double _y, double _z) {

    super(_x, _y, _z);
    // The cube is a unit cube centred on its own origin, so each vertex sits at plus or minus 0.5
    // on every axis.
    buildVertices(1,1,1);
    buildFaces();
    cleanUp();
    prepForDisplay(true);

  }

  /**
   * Add the vertices needed to form a cube of the given dimensions.<p>
   */

  final void buildVertices(float _x, float _y, float _z) {

    float x=_x/2;
    float y=_y/2;
    float z=_z/2;

    // Vertices 0-3 form the back face at -z and 4-7 the front face at +z, each listed in the same
    // corner order.
    addVertex(0,-x,-y,-z);
    addVertex(1, x,-y,-z);
    addVertex(2, x, y,-z);
    addVertex(3,-x, y,-z);
    addVertex(4,-x,-y, z);
    addVertex(5, x,-y, z);
    addVertex(6, x, y, z);
    addVertex(7,-x, y, z);

  }

  /**
   * Build the six sides of the cube, with default white face colour.<p>
   */

  final void buildFaces() {

    int r=255;
    int g=255;
    int b=255;

    num_faces=0;
    // Every quad lists its corners in one consistent winding so all six faces point outward;
    // reordering the indices would turn a face inward.
    addQuad(new Quad(3,2,1,0,r,g,b));
    addQuad(new Quad(4,5,6,7,r,g,b));
    addQuad(new Quad(2,6,5,1,r,g,b));
    addQuad(new Quad(7,3,0,4,r,g,b));
    addQuad(new Quad(0,1,5,4,r,g,b));
    addQuad(new Quad(7,6,2,3,r,g,b));

    buildUVs();

  }

  /**
   * Create and assign UVs appropriate to the cube.<p>
   */

  final void buildUVs() { for(int n=1; n<=6; n++) { setUV(n,0); setWrapUV(n,0,0,1,0,1); } }

}
