package drasanor.toolkit;

import static org.junit.Assert.*;

import org.junit.Test;

/** The card form's country and state boxes are filled from the shipped code tables. */
public class ToolkitCodeTablesTest {

  private static final String TABLES = "001_ipas/lib/settings/";

  @Test public void theShippedTablesParse() throws Exception {
    CountryCodes countries = new CountryCodes(TABLES + "ISO3166 Country Codes.txt");
    int us = countries.getUnitedStatesIndex();
    assertTrue(us >= 0);
    assertEquals("US", countries.codeAt(CountryCodes.CODE_A2, us));
    assertEquals("USA", countries.codeAt(CountryCodes.CODE_A3, us));
    assertEquals("840", countries.codeAt(CountryCodes.CODE_NUMBER, us));
    assertEquals("CAN", countries.findCode(CountryCodes.CODE_A3, "canada"));

    StateCodes states = new StateCodes(TABLES + "USPS State Abbreviations.txt");
    int texas = states.findIndexOf("texas");
    assertEquals("TX", states.codeAt(texas));
    assertEquals("TEXAS", states.stateNameAt(texas));
    assertEquals("TEXAS", states.elementAt(texas).toString());
    assertEquals("DC", states.codeAt(states.findIndexOf("District of Columbia")));
    assertEquals(-1, states.findIndexOf("ONTARIO"));
  }
}
