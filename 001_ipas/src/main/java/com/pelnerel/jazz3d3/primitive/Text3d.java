/*
 * Builds one mesh from a string by merging glyph meshes from a Font3d into this object. The
 * constructor passes each glyph to appendObject, which renumbers the glyph's face vertex IDs and
 * shifts it along x by a running advance. A character with no glyph only widens that advance. The
 * merged mesh is then cleaned, scaled by size and depth, centred on x and y, prepared for display
 * and rotated.
 */
package com.pelnerel.jazz3d3.primitive;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Shape;
import com.pelnerel.jazz3d3.Vertex;

public class Text3d extends Object3d
{
  float size;
  float offsetX;
  /**
   * Running x position, in unscaled glyph units, that appendObject uses to place the next glyph
   * and then moves past it.
   */
  float advance;
  float depth;

  public Text3d( String txt, Font3d fnt, double size, double offset, double depth, double xCoords, double yCoords, double zCoords ) 
  {
    super(xCoords,yCoords,zCoords);

    this.size = (float)size;
    this.offsetX = (float)offset;
    this.depth = (float)depth;
    
    advance = (float)0;

    for( int i=0; i<txt.length(); i++ )
    {
      // Each character is looked up as a one-character string.
      Object3d glyph = fnt.getGlyph( txt.substring(i,i+1) );

      if( glyph == null )
      {
        // A character with no glyph leaves a gap of size units, measured before the scaling below.
        advance += this.size;
      }
      else
      {
        this.appendObject(glyph);
      }
    }

    this.cleanUp();
    // Scaling comes after merging, so offsetX and the advance spacing are also multiplied by size.
    this.scaleObject( this.size, this.size, this.depth );
    this.centerObject();
    this.prepForDisplay(true);
    this.rotateLocal(0,180,180);
  }

  final void appendObject( Object3d secondObject )
  {

// append faces first

    Shape[] secondFaces = secondObject.getShapeArray();

    if( this.num_faces == 0 )
    {
      this.num_faces = secondFaces.length;

      Shape[] tempFaces = new Shape[this.num_faces];

      for( int i=0; i<tempFaces.length; i++ )
      {
        int v1 = secondFaces[i].getVertexID( 1 );
        int v2 = secondFaces[i].getVertexID( 2 );
        int v3 = secondFaces[i].getVertexID( 3 );
        // Copied faces keep the glyph's vertex IDs and are coloured white.
        tempFaces[i] = new Shape( v1,v2,v3,255,255,255 );
      }

      this.face_array = tempFaces;
    }
    else
    {
      // Faces are appended before vertices, so this is the vertex count before this glyph's
      // vertices are added; the new face IDs are offset by it to point at the glyph's vertices.
      int curVCount = this.vertex_array.length;
      int curFCount = this.face_array.length;

      this.num_faces += secondFaces.length;
      Shape[] tempFaces = new Shape[this.num_faces];

      System.arraycopy( this.face_array, 0, tempFaces, 0, this.face_array.length );

      for( int n=curFCount; n<tempFaces.length; n++)
      {
        int v1 = secondFaces[n-curFCount].getVertexID( 1 ) + curVCount;
        int v2 = secondFaces[n-curFCount].getVertexID( 2 ) + curVCount;
        int v3 = secondFaces[n-curFCount].getVertexID( 3 ) + curVCount;
        tempFaces[n] = new Shape( v1,v2,v3,255,255,255 );
      }

      this.face_array = tempFaces;
    }

// append vertices

    Vertex[] secondVerts = secondObject.getVertexArray();


    if( this.num_vert == 0 )
    {
      this.num_vert = secondVerts.length;
      this.setVertexArray(new Vertex[this.num_vert]);

      for( int n=0; n<this.vertex_array.length; n++ )
      {
        this.vertex_array[n] = new Vertex( 0,0,0 );
        this.vertex_array[n].set(secondVerts[n]);
      }

      double max = 0;
      double min = 0;
      for( int i=0; i<this.vertex_array.length; i++ )
      {
        double x = this.vertex_array[i].getX();
        if( x > max ) max = x;
        if( x < min ) min = x;
      }

      // min and max start at 0, so the measured x range always includes 0. For example, x from -1
      // to 1 gives an advance of 1 + offsetX.
      this.advance = (float)((max - min)/2 + this.offsetX);
    }
    else
    {
      double max = 0;
      double min = 0;
      for( int i=0; i<secondVerts.length; i++ )
      {
        double x = secondVerts[i].getX();
        if( x > max ) max = x;
        if( x < min ) min = x;
      }

      this.advance += (max - min)/2;

      int curVCount = this.vertex_array.length;

      this.num_vert += secondVerts.length;
      Vertex[] tempVerts = new Vertex[this.num_vert];

      System.arraycopy( this.vertex_array, 0, tempVerts, 0 , this.vertex_array.length );

      for( int n=curVCount; n<tempVerts.length; n++ )
      {
        tempVerts[n] = new Vertex( 0,0,0 );
        tempVerts[n].setX( secondVerts[n-curVCount].getX() + this.advance );
        tempVerts[n].setY( secondVerts[n-curVCount].getY() );
        tempVerts[n].setZ( secondVerts[n-curVCount].getZ() );
      }

      this.vertex_array = tempVerts;

      // The glyph's centre is placed half its width past the old advance, and the advance then
      // moves past its other half plus offsetX. For example, an advance of 1 + offsetX and a glyph
      // spanning -0.5 to 0.5 shift the glyph by 1.5 + offsetX and leave the advance at 2 +
      // 2·offsetX.
      this.advance += (max - min)/2 + offsetX;
    }
  }



  final void centerObject()
  {
    // The bounds start at 0, so the box always contains the origin. For example, x from 2 to 6
    // gives x_min 0, so every x is shifted by -3.
    double x_max = 0;
    double x_min = 0;
    double y_max = 0;
    double y_min = 0;

    for( int i=0; i<this.vertex_array.length; i++ )
    {
      double x = this.vertex_array[i].getX();
      double y = this.vertex_array[i].getY();

      if( x > x_max ) x_max = x;
      if( x < x_min ) x_min = x;

      if( y > y_max ) y_max = y;
      if( y < y_min ) y_min = y;
    }

    double x_range = x_max - x_min;
    double y_range = y_max - y_min;

    for( int i=0; i<this.vertex_array.length; i++ )
    {
      double x = this.vertex_array[i].getX();
      double y = this.vertex_array[i].getY();

      this.vertex_array[i].setX( x-(x_range/2 + x_min) );
      this.vertex_array[i].setY( y-(y_range/2 + y_min) );
    }
  }
}
