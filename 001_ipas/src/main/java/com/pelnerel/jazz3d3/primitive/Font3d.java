package com.pelnerel.jazz3d3.primitive;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Triangle;
import com.pelnerel.jazz3d3.World;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * 3D font support. Each glyph is read from the font resource as a small
 * binary mesh.<p>
 */

public class Font3d {

  String name;
  String characters;

  Hashtable glyphs;

  /**
   * Import the font and store it in the glyph hashtable.<p>
   */

  public Font3d(String _fileName) {

    glyphs = new Hashtable();
    DataInputStream in = null;
    InputStream stream = null;
    URLConnection connection = null;
    Object3d letter = null;

    // Fire up the file import.

    try {

        connection = (URLConnection)World.getFontResourceLoader().loadResource(_fileName);
        in = new DataInputStream(stream = connection.getInputStream());
        String line = in.readLine();
        characters = line;
        // The glyph count is one less than the header line's length, so the last character of that
        // line never gets a glyph.
        int max_glyphs = line.length()-1;

        for(int n=0; n<max_glyphs; n++) {

          letter = readGlyph(in);
          // Each glyph is keyed by its single character, taken in header order, so glyph records
          // must appear in the same order as the characters.
          glyphs.put(characters.substring(n,n+1),letter);

        }

    } catch(Exception _exception) { System.out.println("Oh dear! Couldn't load font... "+_exception); }

  }

  /**
   * Read in each glyph, with very basic file support.<p>
   */

  final Object3d readGlyph(DataInputStream _in) {

    Object3d obj;

    // Initialise the temporary object.

    obj=new Object3d(0,0,0);

    // Start reading in the object's data.

    try {

      // The vertex and triangle counts are read as signed bytes and shifted up by 256 when
      // negative, which gives 0-255.
      int v=_in.readByte(); if(v<0) v+=256;
      int t=_in.readByte(); if(t<0) t+=256;

      // Each coordinate is a short divided by 16383; x is also shifted down by 0.5, so 8191 maps
      // to about 0.0 and 16383 to 0.5.
      for(int n=0; n<v; n++) obj.addVertex(n,_in.readShort()/16383f-0.5f,_in.readShort()/16383f,_in.readByte());
      // Triangle indices are stored from 1, so each is reduced by one; the stored order is
      // reversed to c, b, a.
      for(int n=0; n<t; n++) { byte a=_in.readByte(); byte b=_in.readByte(); byte c=_in.readByte(); obj.addTriangle(new Triangle(c-1,b-1,a-1,255,255,255)); }

    } catch(Exception _exception) { }

    obj.cleanUp();

    return(obj);

  }

  /**
   * Return the Object3d associated with the given glyph.<p>
   */

  final Object3d getGlyph(String _character) { return((Object3d)glyphs.get(_character)); }

  /**
   * Return the characters available in the layout.<p>
   */

  public final String getString() { return(characters); }

}
