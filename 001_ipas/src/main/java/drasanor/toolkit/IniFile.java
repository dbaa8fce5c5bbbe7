package drasanor.toolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * IniFile handles the work of reading and writing of settings files.<p>
 *
 * An ini file contains line oriented text. Values can contain information
 * of strings, integers, floats, bools, colors, points and fonts.  Any lines
 * not described can be ignored and maintained.<p>
 *
 * The IniFile includes support for sections.  Sections
 * are used to group similar values together.  Section names are alone
 * on a line:<p>
 *   [SectionName]<br>
 *   key=value<p>
 *
 * A few limitations exist.<p>
 *
 *   * No value can span more then one line.  Multi-line values are
 *     stored in a single line by encoding the carriage returns and
 *     line feeds.<br>
 *   * No key can be blank or contain equal characters.<br>
 *   * Adjacent blank lines are reduced to one when saving.<br>
 */
public class IniFile {

	// Create a vector to hold the key/value strings
	private java.util.Vector lines = new java.util.Vector();
	private boolean changed = false;
	private java.net.URL url;

	/**
	 * Constructor.<BR>
	 * Creates an empty ini file class.
	 */
	public IniFile() {
        // just create and setup the class
	}

  /**
	 * Constructor.<BR>
   * Created identical copy of the given IniFile.
	 */
  public IniFile( IniFile iniFile ) throws MalformedURLException {
    this.copyFrom( iniFile );
  }

	/**
	 * Constructor.<BR>
	 * Loads a ini file found on the URL.
	 */
  public IniFile( java.net.URL url ) {
    // Any failure while loading is swallowed, which leaves an empty file object holding the URL.
    try {
      this.setURL( url );
      loadLines();
    }
    catch( Exception e ) {
    }
  }

	/**
	 * Constructor.<BR>
	 * Loads a ini file.
   *
   * @param fullFileName the full filename of the ini file
	 */
  public IniFile( String fullFileName ) {
    try {
      this.setURL( new java.net.URL( "file:" + fullFileName ) );
      loadLines();
    }
    catch( Exception exception ) {
    }
  }

  public void copyFrom( IniFile iniFile ) throws MalformedURLException {
    // copy lines
    this.lines.removeAllElements();
    this.lines.addAll( iniFile.lines );
    java.net.URL fromURL = iniFile.url;
    // The URL is rebuilt from its protocol, host and file parts, so the port and any other parts
    // are not copied. The lines are shared by reference, but they are Strings.
    this.url = new java.net.URL(
        fromURL.getProtocol(),
        fromURL.getHost(),
        fromURL.getFile() );
  }

	/**
	 * Allows this class to reload self from a file url.
	 *
   * @exception IOException thrown if any read exceptions occur
	 */
	private synchronized void loadLines() throws IOException {
		BufferedReader bufferedReader =
        new BufferedReader(
            new InputStreamReader( url.openStream() ) );

		String value;

		// Clear out the old lines and load new
		lines.removeAllElements();
		while( ( value = bufferedReader.readLine() ) != null ) {
			lines.addElement( value );
		}
    // A fresh load counts as unchanged even though setURL marked the file as changed just before.
    changed = false;
    bufferedReader.close();
	}

	/**
	 * Allows this class to save self to the previously
	 * assigned file.
   *
   * @exception IOException thrown if any write exceptions occur
	 */
	private synchronized void saveLines() throws IOException {
		// The file is written through url.getPath(), so saving works only for URLs that map to a
		// local path.
		BufferedWriter out = new BufferedWriter( new FileWriter( url.getPath() ) );
		// Blank lines are compacted before the line count is read, because compacting can change
		// the size.
		compactLines();
		int numberOfLines = lines.size();
		for( int i = 0; i < numberOfLines; i++ ) {
			out.write( getRawLine( i ) );
			out.newLine();
		}
		out.close();
		changed = false;
	}

	/**
	 * This method encodes a value to a translated hex string
	 *
   * @param value the string to be translated
   * @return the translated string
	 */
	private String encodeValue( String value ) {
		StringBuffer oldBuffer = new StringBuffer( value );
		StringBuffer newBuffer = new StringBuffer();
		char ch;
		String hvalue;
		for( int i = 0; i < oldBuffer.length(); i++ ) {
			ch = oldBuffer.charAt( i );
			// Each character is shifted by an amount that cycles with its position, (i + 5) % 10,
			// so index 0 adds 5, index 4 adds 9 and index 5 adds 0. For example, 'A' (65) at index
			// 0 becomes 70, which is written as "046".
			hvalue = Integer.toHexString( (int) ch + ( i + 5 ) % 10 );
			// Every character takes exactly three hex digits, which decodeValue relies on when it
			// reads the string in fixed steps of three. A character plus its shift above 0xFFF
			// would produce four digits and break that step.
			while( hvalue.length() < 3 ) {
				hvalue = "0" + hvalue;
			}
			newBuffer.append( hvalue );
		}
		return newBuffer.toString();
	}

	/**
	 * This method decodes a value from a translated hex string
	 *
   * @param str the string to be translated
   * @return the translated string
	 */
	private String decodeValue( String str ) {
		StringBuffer result = new StringBuffer();
		int len = str.length();
		// The input length is expected to be a multiple of three. A shorter trailing group makes
		// charAt throw, and a non-hex group makes parseInt throw.
		for( int ii = 0; ii < len; ii += 3 ) {
			// This must use the same position-based shift as encodeValue, where ii / 3 is the
			// character's original index. For example, "046" at ii = 0 gives 70 - 5 = 65.
			int offset = ( ii / 3 + 5 ) % 10;
			String val =
          "" + str.charAt( ii ) + str.charAt( ii + 1 ) + str.charAt( ii + 2 );
			int ires = Integer.parseInt( val, 16 ) - offset;
			char ch = (char) ires;
			result.append( ch );
		}
		return result.toString();
	}

	/**
	 * Get an encoded line.  This provides a good way to stored saved
	 * values in a file.
   *
   * @param section the section to look in
   * @param key the key to look for
   * @param defValue an optional default value
   * @return the value as a string or defValue
	 */
	public String getEncodedLine( String section, String key, String defValue ) {
		String text = getLine( section, key, null );
    // Decoding happens only when the key exists, so a default value is returned as given and is
    // never decoded.
    return text == null ? defValue : decodeValue( text );
	}

	/**
	 * Set an encoded line.  This provides a good way to stored saved
	 * values in a file.
   *
   * @param section the section to look in
   * @param key the key to look for
   * @param value the new value
	 */
	public void setEncodedLine( String section, String key, String value ) {
		setLine( section, key, encodeValue( value ) );
	}

	/**
	 * Compact adjacent blank lines into a single line and drop a
	 * leading empty line.
	 */
	private void compactLines() {

    boolean thisLineBlank = false;
    boolean previousLineBlank = false;

		// Check all lines
		for( int i = lines.size() - 1; i >= 0; i-- ) {

      // get the current line
      thisLineBlank = getRawLine( i ).trim().length() == 0;

      // if two blank lines adjacent remove later line
      if( previousLineBlank && thisLineBlank ) {
				lines.removeElementAt( i+1 );
        changed = true;
			}

      // set previous line
      previousLineBlank = thisLineBlank;
		}

    // kill a leading blank line
    if( lines.size() > 0 && getRawLine( 0 ).length() == 0 ) {
      lines.removeElementAt( 0 );
    }
	}

	/**
	 * Get a line from the list of lines.
   *
   * @param index the nth line
   * @return the line as a string
	 */
	private String getRawLine( int index ) {
		return (String) lines.elementAt( index );
	}

	/**
	 * Find the key in a given range.
   *
   * @param key the key to look for
   * @param start the first line to look for
   * @param stop the last line to look for
   * @return the line where the key was found
	 */
	private int findKeyLine( String key, int start, int stop ) {
		key = normalizeKey( key ).toLowerCase();
		// A start or stop of -1 means the section was not found, so no lines are searched.
		if( start != -1 && stop != -1 ) {
			for( int ii = start; ii <= stop; ii++ ) {
				// A match is a case-insensitive prefix match on "key=", and the first match in the
				// range wins. The range runs up to and including stop, which can be the next
				// section's header line.
				if( getRawLine( ii ).toLowerCase().startsWith( key ) ) {
					return ii;
				}
			}
		}
		return -1;
	}

	/**
	 * Find the key in a section.
   *
   * @param section the section to look in
   * @param key the key to look for
   * @return the line where the key was found
	 */
	private int findKeyInSection( String section, String key ) {
		int start = findSection( section );
		int stop = findSectionEnd( start );
		return findKeyLine( key, start, stop );
	}

	/**
	 * Make a key in a standard form.
   *
   * @param key the key to look for
   * @return the formed key
	 */
	private String normalizeKey( String key ) {
		key = key.trim();
		if( !key.endsWith( "=" ) ) {
			key = key + "=";
		}
		return key;
	}

	/**
	 * Make a section value in a standard form.
   *
   * @param section the section to look for
   * @return the formed section
	 */
	private String normalizeSection( String section ) {
		section = section.trim();
		if( !section.startsWith( "[" ) ) {
			section = "[" + section;
		}
		if( !section.endsWith( "]" ) ) {
			section += "]";
		}
		return section;
	}

	/**
	 * Find the given section.
   *
   * @param section the section to look for
   * @return the line the section was found on or -1 if not found
	 */
	private int findSection( String section ) {
		section = normalizeSection( section ).toLowerCase();
		// step through the section lines looking for the section
		for( int i = 0; i < lines.size(); i++ ) {
			// Sections are matched case-insensitively by prefix on the "[name]" form, and the
			// first match in file order wins.
			if( getRawLine( i ).toLowerCase().startsWith( section ) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Append a section onto the end of the list of lines.
   *
   * @param section the section to create
   * @return the line it was created on
	 */
	private int appendSection( String section ) {
		// A blank separator line comes before each new section header. The returned index is the
		// header line, which is the last element.
		lines.addElement( "" );
		lines.addElement( normalizeSection( section ) );
		return lines.size() - 1;
	}

	/**
	 * Find the end of a section.
   *
   * @param section the line of the section header
   * @return the line where the section ends
	 */
	private int findSectionEnd( int section ) {
		// if not found return no found
		if( section == -1 ) {
			return -1;
		}

		// step throught the section lines looking for the last line
		for( int i = section + 1; i < lines.size(); i++ ) {
			// Any line that starts with "[" ends the section, and its index is returned. Otherwise
			// the last line of the file is returned, so the result is either a header line or the
			// final line.
			if( getRawLine( i ).toLowerCase().startsWith( "[" ) ) {
				return i;	// return last line
			}
		}

		// last line of file
		return lines.size() - 1;
	}

  // Conversion between colors and strings to number,number,number
  private Color parseColor( String value ) {
    int start = 0;
    int colorIndex = 0;
    int red = 0;
    int green = 0;
    int blue = 0;
    String smStr;
    // A trailing comma makes the last component get parsed in the same way as the others. Parts
    // that fail to parse are skipped without advancing the index, so a later number fills that
    // slot, and missing parts stay 0.
    value = value + ",";
    int len = value.length();
    for( int i = 0; i < len; i++ ) {
      if( value.charAt( i ) == ',' ) {
        smStr = value.substring( start, i );
        start = i + 1;
        try {
          if( colorIndex == 0 ) {
            red = new Integer( smStr ).intValue();
          }
          if( colorIndex == 1 ) {
            green = new Integer( smStr ).intValue();
          }
          if( colorIndex == 2 ) {
            blue = new Integer( smStr ).intValue();
          }
          colorIndex++;
        }
        catch( Exception exception ) {}
      }
    }
    // The Color constructor throws if any component lies outside 0 to 255.
    return new Color( red, green, blue );
  }

  private String formatColor( Color color ) {
    return
      (new Integer( color.getRed() )).toString() + "," +
      (new Integer( color.getGreen() )).toString() + "," +
      (new Integer( color.getBlue() )).toString();
  }

  private Point parsePoint( String value ) {
    // A null value yields null, which carries through from a null default when the key is missing.
    if( value == null )
      return null;
    int start = 0;
    int pointIndex = 0;
    int x = 0;
    int y = 0;
    String smStr;
    // The same trailing-comma scheme as parseColor is used. For example, "3,4" gives (3, 4), and
    // "3" gives (3, 0).
    value = value + ",";
    int len = value.length();
    for( int i = 0; i < len; i++ ) {
      if( value.charAt( i ) == ',' ) {
        smStr = value.substring( start, i );
        start = i + 1;
        try {
          if( pointIndex == 0 ) {
            x = new Integer( smStr ).intValue();
          }
          if( pointIndex == 1 ) {
            y = new Integer( smStr ).intValue();
          }
          pointIndex++;
        }
        catch( Exception exception ) {}
      }
    }
    return new Point( x, y );
  }

  private String formatPoint( Point point ) {
    if( point == null )
      return null;
    return "" + point.x + "," + point.y;
  }

  /**
   * Checks to see if the state of the ini file has been changed
   * since last save.
   *
   * @return true if ini file changed otherwise false
   */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Set the URL of this file
   *
   * @param fullFileName the full filename of the ini file
	 */
	public void setURL( String fullFileName ) {
		try{
			setURL( new URL( "file:" + fullFileName ) );
		} catch( MalformedURLException ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set the URL of this file
   *
   * @param url the unified reference locator
	 */
	public void setURL( URL url ) {
		this.url = url;
		// Changing the URL marks the file as changed, so a later save() writes to the new
		// location.
		changed = true;
	}

	/**
	 * Get the URL of this file
   *
   * @return the url for this ini file
	 */
	public URL getURL() {
		return url;
	}

	/**
	 * Load from file
	 */
	public void load() throws IOException {
		loadLines();
    }

	/**
	 * Load from a file
   *
   * @param file the file to read
	 */
	public void load( File file ) throws IOException {
		setURL( new URL( "file:" + file.getAbsoluteFile() ) );
		loadLines();
    }

	/**
	 * Load from a URL
   *
   * @param url the url to load from
	 */
	public void load( URL url ) throws IOException {
    setURL( url );
		loadLines();
	}

	/**
	 * Load from a file name
   *
   * @param fullFileName the filename to load inis from
	 */
	public void load( String fullFileName ) throws IOException {
		setURL( new URL( "file:" + fullFileName ) );
		loadLines();
    }

	/**
	 * Save to a previously specified file. Do not save if there are no
   * changes
	 */
	public void save() throws IOException {
		// save() writes only when something changed since the last load or save.
		if( changed ) {
			saveLines();
		}
	}

	/**
	 * Try to save the changes to the ini file.
   *
   * @return true if the file was saved otherwise false
	 */
	public boolean trySave() {
		try {
			save();
		} catch( IOException ex ) {
			return false;
		}
		return true;
	}

	/**
	 * Save to a new file
   *
   * @param fullFileName the new filename to save to
	 */
	public void saveAs( String fullFileName ) throws IOException {
		setURL( new URL( "file:" + fullFileName ) );
		saveLines();
    }

	/**
	 * Save a copy of the current file in the given file name
   *
   * @param fullFileName the names of the new file
	 */
	public void saveACopy( String fullFileName ) throws IOException {
		URL holdURL = url;
		boolean holdChanged = changed;
		setURL( new URL( "file:" + fullFileName ) );
		saveLines();
		// The URL and the changed flag are restored directly instead of through setURL, so the
		// original file keeps its pending changes.
		url = holdURL;
		changed = holdChanged;
	}

	/**
	 * Remove a section from the ini file.
	 */
	public void removeSection( String section ) {

		// look for match
		int start = findSection( section );
		if( start == -1 ) {
			return;
		}

		// find section end
		int stop = findSectionEnd( start );
		// findSectionEnd points at the next header, which must be kept, unless the section runs to
		// the end of the file. In that case stop is moved one past the end so the last line is
		// removed too.
		if( stop == lines.size() - 1 ) {
			if( !getRawLine( stop ).startsWith( "[" ) ) {
				stop++;
			}
		}

		// remove the section
		for( int i = stop - 1; i >= start; i-- ) {
			lines.removeElementAt(i);
			changed = true;
		}
	}

	/**
	 * Rename a section.
   *
   * @param oldSection old name
   * @param newSection new name
	 */
	public void renameSection( String oldSection, String newSection ) {

		// look for old section name
		int index = findSection( oldSection );
		if( index == -1 ) {
			return;
		}

		// rename the section
		lines.setElementAt( normalizeSection( newSection ), index );
		changed = true;
	}

	/**
	 * Delete a line in the ini file and not just empty the value.
   *
   * @param section the file section
   * @param key the key to remove
	 */
	public void removeLine( String section, String key ) {
		// look for match
		int index = findKeyInSection( section, key );
		if( index == -1 ) {
			return;
    }

		// physically remove the element
		lines.removeElementAt( index );
		changed = true;
	}

  /**
   * Use this method with care as it completely wipes out the ini file.
   */
  public void removeAll() {
		// The changed flag is not set here, so save() will not write the empty result unless some
		// other change has already marked the file.
		lines.removeAllElements();
  }

	/**
	 * Get a line from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default string if no value is found
   * @return the line value
	 */
	public String getLine( String section, String key, String defValue ) {

		// look for match
		int index = findKeyInSection( section, key );	// look in the section
		if( index == -1 ) {
			return defValue;	// if not found return the default
		}
		String text = getRawLine( index );
		// The value starts right after the normalized "key=" prefix and is trimmed, so leading and
		// trailing spaces in a stored value are not kept.
		text = text.substring( normalizeKey( key ).length(), text.length() ).trim();

    // change back
    text = text.replace( '\376', '\n' );
    text = text.replace( '\377', '\r' );

    return text;
  }

	/**
	 * Get a line from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default string if no value is found
   * @param decoder class that decodes the ini file line
   * @return the line value
	 */
	public String getLine(
      String section,
      String key,
      String defValue,
      Decoder decoder ) {
    String line = getLine( section, key, defValue );
    return line == null ? null : decoder.decode( line );
  }

	/**
	 * Get a short number from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default short if no value is found
   * @return the line value
	 */
  public short getShortLine( String section, String key, short defValue ) {
    try {
      // The default "err" never parses, so a missing key and a bad value both fall back to
      // defValue.
      return new Short( getLine( section, key, "err" ) ).shortValue();
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get an integer number from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default int if no value is found
   * @return the line value
	 */
  public int getIntLine( String section, String key, int defValue ) {
    try {
      return new Integer( getLine( section, key, "err" ) ).intValue();
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get a long number from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default long if no value is found
   * @return the line value
	 */
  public long getLongLine( String section, String key, long defValue ) {
    try {
      return new Long( getLine( section, key, "err" ) ).longValue( );
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get a double from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default double if no value is found
   * @return the line value
	 */
  public double getDoubleLine( String section, String key, double defValue ) {
    try {
      return new Double( getLine( section, key, "err" ) ).doubleValue();
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get a float from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default float if no value is found
   * @return the line value
	 */
  public float getFloatLine( String section, String key, float defValue ) {
    try {
      return new Float( getLine( section, key, "err" ) ).floatValue();
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get a TimeStamp from the ini file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default timestamp if no value is found
   * @return the line value
	 */
  public Timestamp getTimeStampLine(
      String section,
      String key,
      Timestamp defValue ) {
    try {
      long longValue = getLongLine( section, key, 0L );
      // A stored value of 0, a missing key and an unparseable value all return defValue, so a
      // timestamp at epoch 0 cannot be read back.
      if( longValue == 0L ) {
        return defValue;
      }
      else {
        return new Timestamp( longValue );
      }
    }
    catch( Exception exception ) {
      return defValue;
    }
  }

	/**
	 * Get a boolean value
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default boolean if no value is found
   * @return the line value
	 */
	public boolean getBoolLine( String section, String key, boolean defValue ) {
		String defStrValue = "false";
		if( defValue ) {
			defStrValue = "true";
		}
    String val = getLine( section, key, defStrValue ).toLowerCase( );
		// Only "true", "yes" and "1" count as true, compared case-insensitively. Any other stored
		// text reads as false whatever the default is.
		return val.equals( "true" ) | val.equals( "yes" ) | val.equals( "1" );
	}

	/**
	 * Get a color from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default color if no value is found
   * @return the line value
	 */
	public Color getColorLine( String section, String key, Color defValue ) {
		// The default is formatted to text and parsed back, so a null defValue throws here even
		// when the key exists.
		return parseColor( getLine( section, key, formatColor( defValue ) ) );
	}

	/**
	 * Get a point from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @param defValue the default point if no value is found
   * @return the line value
	 */
	public Point getPointLine( String section, String key, Point defValue ) {
		return parsePoint( getLine( section, key, formatPoint( defValue ) ) );
	}

	/**
	 * Get a string list from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @return the line value
	 */
	public String[] getStringList( String section, String key ) {
		String text = getLine( section, key, null );
    if( text == null ) {
      return new String[0];
    }
		java.util.Vector list = new java.util.Vector();
		int pos1, pos2;

		// A final ";" is added so the last element has a terminator to stop at.
		if( !text.endsWith( ";" ) ) {
			text = text + ';';
		}

		pos1 = 0;
		pos2 = text.indexOf( ';' );
		// Parsing stops at the first empty element, because indexOf returning a position not
		// greater than 0 ends the loop. For example, "a;b" gives {"a", "b"}, but ";a" gives an
		// empty array.
		while( pos2 > 0 ) {
			list.addElement( text.substring( pos1, pos2 ) );
			pos1 = pos2 + 1;
			pos2 = text.indexOf( ';', pos1 );
		}

    String[] result = new String[ list.size() ];
		for( int ii = 0; ii < list.size(); ii++ ) {
      result[ii] = (String) list.elementAt(ii);
    }
		return result;
	}

	/**
	 * Set a string list into the file
   *
   * @param section the file section
   * @param key the key to set
   * @param list the new string list
	 */
	public void setStringList( String section, String key, String[] list ) {
		StringBuffer strBuf = new StringBuffer();
		for( int ii = 0; ii < list.length; ii++ ) {
			// Elements are joined with ";" and no escaping, so an element that contains ";" splits
			// into several when it is read back.
			if( ii > 0 ) {
				strBuf.append( ';' );
			}
			strBuf.append( list[ii] );
		}
		setLine( section, key, strBuf.toString() );
	}

	/**
	 * Put in a Vector instead of the String array.
   *
   * @param section the file section
   * @param key the key to look for
   * @param list the new string list
	 */
	public void setStringList( String section, String key, Vector list ) {
		String[] rslt = new String[ list.size() ];
		list.copyInto( rslt );
		setStringList( section, key, rslt );
	}

	/**
	 * Get a Font name from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @param font default font
   * @return the font name
	 */
  public String getFontName( String section, String key, Font font ) {
    String fontName = "";
    if( font != null ) {
      fontName = font.getName();
    }
    // A font is stored as three keys, key.name, key.style and key.size, which setFontLine writes
    // in the same way.
    return getLine( section, key + ".name", fontName );
  }

	/**
	 * Get a Font style from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @param font default font
   * @return the font style
	 */
  public int getFontStyle( String section, String key, Font font ) {
    int fontStyle = 0;
    if( font != null ) {
      fontStyle = font.getStyle();
    }
    return getIntLine( section, key + ".style", fontStyle );
  }

	/**
	 * Get a Font size from the file
   *
   * @param section the file section
   * @param key the key to look for
   * @param font default font
   * @return the font size
	 */
  public int getFontSize( String section, String key, Font font ) {
    // With no default font, the size falls back to 12 and the style to 0.
    int fontSize = 12;
    if( font != null ) {
      fontSize = font.getSize();
    }
    return getIntLine( section, key + ".size", fontSize );
  }

	/**
	 * Get a Font from the file.  This is a wraper.  No new ways.
   *
   * @param section the file section
   * @param key the key to look for
   * @param font default font
   * @return the font
	 */
  public Font getFontLine( String section, String key, Font font ) {
    String fName = getFontName( section, key, font );
    int fStyle = getFontStyle( section, key, font );
    int fSize = getFontSize( section, key, font );
    Font newFont = new Font( fName, fStyle, fSize );
    // A constructor never returns null, so the font built from the stored parts is always
    // returned.
    if( newFont == null ) {
      return font;
    }
    return newFont;
  }

	/**
	 * Get a key list from the file
   *
   * @param section the file section
   * @return the list of values
	 */
	public String[] getSectionList( String section ) {

		// look for match
		int start = findSection( section );	// look in the section
		if( start == -1 ) {
			return new String[0];
    }
		int stop = findSectionEnd( start );

		// List section
		int pos;
		Vector list = new java.util.Vector();
		for( int ii = start + 1; ii <= stop; ii++ ) {
			String entry = getRawLine( ii );
			// Key names are taken up to the first "=", and other non-blank lines that are not
			// headers are listed as they are. The loop includes stop, which may be the next header
			// and is skipped.
			pos = entry.indexOf( '=' );
			if( pos != -1 ) {
				list.add( entry.substring( 0, pos ) );
			} else if( entry.length() > 0 && !entry.startsWith( "[" ) ) {
				list.add( entry );
			}
		}

		// Convert to array
		String[] result = new String[list.size()];
		for( int ii = 0; ii < list.size(); ii++ )
			result[ii] = (String) list.elementAt( ii );

		return result;
	}

	/**
	 * Get a list of all the section names
   *
   * @return the file section names
	 */
	public String[] getListOfSections() {

		// List section
		Vector list = new java.util.Vector();
		for( int ii = 0; ii < lines.size(); ii++ ) {
			String entry = getRawLine( ii );
			if( entry.startsWith( "[" ) ) {
				// This assumes every line starting with "[" ends with "]". It strips one character
				// from each end.
				list.addElement( entry.substring( 1, entry.length() - 1 ) );
			}
		}

		// Convert to array
		String[] stringList = new String[list.size()];
		for( int ii = 0; ii < list.size(); ii++ )
			stringList[ii] = (String) list.elementAt( ii );

		return stringList;
	}

	/**
	 * Set a line into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
	public void setLine( String section, String key, String value ) {

		int startIndex, stopIndex, index;

		// look for section declaration.
		startIndex = findSection( section );	// if not found then...
		// Setting a key in a missing section creates that section at the end of the file.
		if( startIndex == -1 ) {
			startIndex = appendSection( section );	// add section to end of list
		}
		stopIndex = findSectionEnd( startIndex );

		// look for the key within the section
		index = findKeyLine( key, startIndex, stopIndex );

    // encode into single line
    value = value.replace( '\n', '\376' );
    value = value.replace( '\r', '\377' );

    // The key is normalized to "key=" so that later lookups by findKeyLine can match it.
    value = normalizeKey( key ) + value;

		if( index != -1 ) {	// if found...
			lines.setElementAt( value, index );	// replace it
		} else {	// if not found...
			// When the section header is the last line, the new key is appended. Otherwise it is
			// inserted directly under the header, so new keys appear in reverse order of
			// insertion.
			if( startIndex == lines.size() - 1 ) {
				lines.addElement( value );	// just append it
			} else {
				lines.insertElementAt( value, startIndex + 1 );	// insert after section
			}
		}
		changed = true;
	}

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setShortLine( String section, String key, short value ) {
    setLine( section, key, new Short( value ).toString() );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setIntLine( String section, String key, int value ) {
    setLine( section, key, new Integer( value ).toString() );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setLongLine( String section, String key, long value ) {
    setLine( section, key, new Long( value ).toString() );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setDoubleLine( String section, String key, double value ) {
    setLine( section, key, new Double( value ).toString() );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setFloatLine( String section, String key, float value ) {
    setLine( section, key, new Float( value ).toString() );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setTimeStampLine( String section, String key, Timestamp value ) {
    setLine( section, key, Long.toString( value.getTime() ) );
  }

	/**
	 * Set a setting into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param value the new value for the key
	 */
  public void setBoolLine( String section, String key, boolean value ) {
    if( value ) {
      setLine( section, key, "true" );
    } else {
      setLine( section, key, "false" );
    }
  }

	/**
	 * Set a color into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param color the new value for the key
	 */
  public void setColorLine( String section, String key, Color color ) {
    setLine( section, key, formatColor( color ) );
  }

	/**
	 * Set a point into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param point the new value for the key
	 */
  public void setPointLine( String section, String key, Point point ) {
    setLine( section, key, formatPoint( point ) );
  }

	/**
	 * Set a font into the list of properties.
   *
   * @param section the file section
   * @param key the key to look for
   * @param font the new value for the key
	 */
  public void setFontLine( String section, String key, Font font ) {
    if( font == null ) {
      return;
    }
    // getFontName() stores the face name, while getFontName in this class compares against
    // getName() as its default.
    setLine( section, key + ".name", font.getFontName() );
    setIntLine( section, key + ".style", font.getStyle() );
    setIntLine( section, key + ".size", font.getSize() );
  }

  /**
   * This method replaces the data within the ini with the data from the
   * given string.
   *
   * @param data the data used to replace the current ini data
   */
  public void setData( String data ) {
    // A final newline is added so the last line gets split off. Splitting is only on "\n", so any
    // "\r" stays part of the line.
    if( !data.endsWith( "\n" ) ) {
      data += '\n';
    }
    lines.removeAllElements();
    String substring;
    int begin = 0;
    for( int end = 0; end < data.length( ); end++ ) {
      if( data.charAt( end ) == '\n' ) {
        substring = data.substring( begin, end );
        lines.addElement( substring );
        begin = end + 1;
      }
    }
    changed = true;
  }

  /**
   * Method returns a checksum of data in ini file.
   *
   * @return the checksum of the ini data
   */
  public long getCheckSum() {
    long sum = 0;
    for( int i=0; i<lines.size(); i++ ) {
      // The weight restarts at 0 for each line, so the first character of every line adds nothing
      // to the sum. For example, "ab" gives 97*0 + 98*1 = 98.
      int modifier = 0;
      String line = (String) lines.elementAt( i );
      for( int j=0; j<line.length(); j++ ) {
        // The product is computed as an int before it is widened to long.
        sum = sum + ( ( long )( line.charAt( j ) * modifier++ ) );
      }
    }
    return sum;
  }

  /**
	 * Returns string version of ini object.
   *
   * @return the ini data
   */
	public String toString( ) {
		StringBuffer buffer = new StringBuffer( );
		for( int i=0; i<lines.size( ); i++ ) {
			buffer.append( ( String ) lines.elementAt( i ) );
			buffer.append( '\n' );
		}
		return buffer.toString( );
	}

}
