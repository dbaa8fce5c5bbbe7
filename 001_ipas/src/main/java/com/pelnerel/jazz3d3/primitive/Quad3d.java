package com.pelnerel.jazz3d3.primitive;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Quad;
import com.pelnerel.jazz3d3.Vertex;

/**
 * Quick and dirty way to build a quad object in RAM. We can then tinker with
 * these values before finalizing things with prepForDisplay().<p>
 */

public class Quad3d extends Object3d {

  /**
   * Builds a quad at the given coordinates.<p>
   */

  public Quad3d(double _x, double _y, double _z) {

    super(_x, _y, _z);
    buildVertices(1,1,1);
    buildFaces();
    cleanUp();
    prepForDisplay(false);

  }

  /**
   * Add the vertices needed to form a quad of the given dimensions.<p>
   */

  final void buildVertices(float _x, float _y, float _z) {

    float x=_x/2;
    float y=_y/2;
    float z=0.0f;

    addVertex(0,-x,-y, z);
    addVertex(1, x,-y, z);
    addVertex(2, x, y, z);
    addVertex(3,-x, y, z);

  }

  /**
   * Build the face, with default white face colour and wrap UVs.<p>
   */

  final void buildFaces() {

    int r=255;
    int g=255;
    int b=255;

    num_faces=0;
    Quad quad = new Quad(3,2,1,0,r,g,b);
    // The single quad is double sided, so it shows from both directions; this matches
    // prepForDisplay(false) being used here rather than true.
    quad.setDoubleSided(true);
    addQuad(quad);

    buildUVs();

  }

  /**
   * Create and assign UVs appropriate to the quad.<p>
   */

  final void buildUVs() { setUV(1,0); setWrapUV(1,0,0,1,0,1); }

  /**
   * Set the position for vertex 1.<p>
   */

  public final void setVertex1(double _x, double _y, double _z) {

    Vertex ver=new Vertex((float)_x,(float)_y,(float)_z);
    // Vertex indices run from 0, so setVertex1 replaces slot 0; each setter installs a new Vertex
    // rather than editing the old one.
    vertex_array[0]=ver;

  }

  /**
   * Set the position for vertex 2.<p>
   */

  public final void setVertex2(double _x, double _y, double _z) {

    Vertex ver=new Vertex((float)_x,(float)_y,(float)_z);
    vertex_array[1]=ver;

  }

  /**
   * Set the position for vertex 3.<p>
   */

  public final void setVertex3(double _x, double _y, double _z) {

    Vertex ver=new Vertex((float)_x,(float)_y,(float)_z);
    vertex_array[2]=ver;

  }

  /**
   * Set the position for vertex 4.<p>
   */

  public final void setVertex4(double _x, double _y, double _z) {

    Vertex ver=new Vertex((float)_x,(float)_y,(float)_z);
    vertex_array[3]=ver;

  }

}
