/*
 * Splits one script line into an optional label, a command name, a value and named parameters,
 * then serves typed lookups over them. Parsing happens once in the constructor, so the getters
 * read fixed fields; a null line leaves the empty defaults, and a comment line only sets the
 * comment flag. Parameter names are upper-cased and trimmed both when stored and when looked up,
 * so lookups ignore case and surrounding spaces.
 */
package ipas.commands;

import ipas.Performance;
import ipas.crew.Crew;
import ipas.crew.Director;

import java.awt.Color;
import java.awt.List;
import java.util.HashMap;
import java.util.Set;

public class CmdParameters
{
  private String scriptLine;

  private String label = "";
  private String command = "";
  private String value = "";
  /**
   * A bare flag such as "BROWSER/" is stored with a null value, so hasParam returns true for it
   * while getParamStr still returns the caller's default.
   */
  private HashMap params = new HashMap();
  private Performance performance;

  private boolean comment = false;

  public CmdParameters(Performance performance, String scriptLine)
  {
    this.performance = performance;
    this.scriptLine = scriptLine;
    if (scriptLine != null)
      parseScriptLine(scriptLine);
  }

  private void parseScriptLine(String scriptLine)
  {
    // The added slash means every segment, the last one included, ends in '/', so the slash
    // searches below always find one.
    String line = ensureTrailingSlash(scriptLine);

    if (line.startsWith("/")) { // this line is a comment, skip it
      comment = true;
      return;
    }

    int colonIndex = line.indexOf(':');
    int equalIndex = line.indexOf('=');

    // A colon ends a label only when it comes before the first '=' or there is no '=' at all;
    // "start: CMD=a/" gets label "start", while "CMD=a:b/" keeps the colon inside its value.
    if ((colonIndex != -1 && colonIndex < equalIndex) | (colonIndex != -1 && equalIndex == -1)) {
      // we have a label and strip it off to get the command and parameters
      label = line.substring(0, colonIndex);
      line = line.substring(colonIndex+1).trim();
    }

    equalIndex = line.indexOf('=');
    int slashIndex = line.indexOf('/');

    // the command name either ends at the first equal sign or first slash
    if (equalIndex == -1 | equalIndex > slashIndex) equalIndex = slashIndex;

    // The command ends at the '=' unless that '=' lies past the first slash, so "CMD/Loop=2/"
    // gives command "CMD" and no value.
    command = line.substring(0, equalIndex);

    if (command.startsWith(".")) { // comment line
      comment = true;
      return;
    }

    value = "";
    // At least one character must sit between '=' and the slash, so "CMD=/" leaves the value
    // empty.
    if (equalIndex < slashIndex-1)
    {
      value = line.substring(equalIndex+1, slashIndex);
    }

    line = line.substring(slashIndex + 1).trim();

    // Each pass consumes one segment; "Loop=2/BROWSER/" stores LOOP as "2" and BROWSER as null,
    // and a repeated name overwrites the earlier one.
    if (line.length() > 0) do {
      equalIndex = line.indexOf('=');
      slashIndex = line.indexOf('/');

      if ( equalIndex == -1 | equalIndex > slashIndex ) equalIndex = slashIndex;

      String aPName = line.substring(0, equalIndex);
      String aPValue = null;
      if (equalIndex < slashIndex)
        aPValue = line.substring(equalIndex + 1, slashIndex);
      params.put(aPName.toUpperCase().trim(), aPValue);
      line = line.substring(slashIndex + 1).trim();

    } while (line.length() > 0);
  }

  // return EVERY param key name; to get value use the key name as argument of getParamStr()
  public Set getParamNames()
  {
    return params.keySet();
  }

  // if the parameter isn't found, return the defaultVal
  public String getParamStr(String name, String defaultVal)
  {
    if ( ! hasParam(name)) return defaultVal;

    Object value = params.get(name.toUpperCase().trim());

    return (value == null) ? defaultVal : (String)value;
  }

  // if the parameter isn't found, return the defaultVal
  public int getParamInt(String name, int defaultVal)
  {
    // A missing or bare parameter parses the default back; a non-numeric value lets
    // Integer.parseInt throw NumberFormatException to the caller.
    return Integer.parseInt(getParamStr(name, (new Integer(defaultVal)).toString()));
  }

  // if the parameter isn't found or an exeption happens, return the defaultVal
  public Color getParamColor(String name, Color defaultColor)
  {
    if (!hasParam(name)) return defaultColor;

    // the parameter is now guaranteed to exist
    try {
      String colorStr = getParamStr(name, "").trim();
      int comma1 = colorStr.indexOf(',');
      int comma2 = colorStr.indexOf(',', comma1 + 1);

      // For "255,128,0" the commas sit at 3 and 7, giving 255, 128 and 0; only
      // NumberFormatException falls back to defaultColor.
      int r = Integer.parseInt(colorStr.substring(0, comma1));
      int g = Integer.parseInt(colorStr.substring(comma1 + 1, comma2));
      int b = Integer.parseInt(colorStr.substring(comma2 + 1));

      return new Color(r, g, b);
    } catch (NumberFormatException ex) {
      return defaultColor;
    }
  }

  // returns true if the param exists
  public boolean hasParam(String name)
  {
    return params.containsKey(name.toUpperCase().trim());
  }

  private String ensureTrailingSlash(String line)
  {
    line = line.trim();
    if ( ! line.endsWith("/"))
      line += '/';
    return line;
  }

  public static int parseXCoord(String coord)
  {
    int comma = coord.indexOf(',');
    String xStr = coord.substring(0, comma);
    try {
      return (new Integer(xStr)).intValue();
    }
    catch (Exception e) { return 0; }
  }

  public static int parseYCoord(String coord)
  {
    int comma = coord.indexOf(',');
    // y is all text after the first comma; with no comma indexOf gives -1 and the whole string is
    // parsed, so "45" gives 45.
    String yStr = coord.substring(comma + 1);
    try {
      return (new Integer(yStr)).intValue();
    }
    catch (Exception e) { return 0; }
  }

  public static List parseNavButtonTitles(String navButtons)
  {
    List list = new List();
    if (navButtons == null)
      return list;
    String subStr;
    int colon;
    int scolon;
    int start = 0;
    // The appended ';' closes the last entry and the appended ':' lets every piece split;
    // "Back:start;Home" gives titles "Back" and "Home".
    navButtons += ';';
    while ((scolon = navButtons.indexOf(';', start)) != -1) {
      subStr = navButtons.substring(start, scolon);
      subStr += ':';
      colon = subStr.indexOf(':');
      list.add((subStr.substring(0, colon)));
      start = scolon+1;
    }
    return list;
  }

  public static List parseNavButtonLabels(String navButtons)
  {
    List list = new List();
    if (navButtons == null)
      return list;
    String subStr;
    int colon;
    int scolon;
    int start = 0;
    // Splits the same way as the titles, so both lists match by index; "Back:start;Home" gives
    // labels "start" and "".
    navButtons += ';';
    while ((scolon = navButtons.indexOf(';', start)) != -1) {
      subStr = navButtons.substring(start, scolon);
      colon = subStr.indexOf(':');
      if (colon == -1)
        list.add("");
      else list.add((subStr.substring(colon+1)));
      start = scolon+1;
    }
    return list;
  }

  public String getValue()
  {
    return value;
  }

  public boolean isCommand(String cmdName)
  {
    return command.equalsIgnoreCase(cmdName);
  }

  public boolean isCommand(CmdBase cmd)
  {
    return cmd.isCommand(command);
  }

  public String getCommand()
  {
    return command;
  }

  public Performance getPerformance()
  {
    return this.performance;
  }

  public Director getDirector()
  {
    return performance.getDirector();
  }

  public Crew getCrew()
  {
    return performance.getCrew();
  }

  public String getLabel()
  {
    return label;
  }

  public String getScriptLine()
  {
    return scriptLine;
  }

  public boolean isComment()
  {
    return comment;
  }

}
