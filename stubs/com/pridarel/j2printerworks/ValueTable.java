/*
 * Stand-in for the printing library's (com.pridarel.j2printerworks) tables of licensed values,
 * labels, icons and fonts. They stay empty: the library's licence check refuses, so nothing
 * is ever looked up in them for real.
 */
package com.pridarel.j2printerworks;

import java.awt.Font;

/** An empty table: every lookup finds nothing. */
final class ValueTable {

    Object getValue(int id) { return null; }

    Object getLabel(int id) { return null; }

    Object getIcon(int id) { return null; }

    Font getFont(int id) { return null; }

    Object value(int id) { return null; }

    Object label(int id) { return null; }

    Object option(int id) { return null; }

    Font font(int id) { return null; }

    Object getFirstValue(int id) { return null; }

    Object getSecondValue(int id) { return null; }

    Object getThirdValue(int id) { return null; }
}
