package ipas.equipment;

import ipas.Theater;

import drasanor.pyMusicTools.MusicInstrument;

/**
 * This is a class for aggregating all of the equipment related objects for
 * a Theater object.
 */
public class Equipment {

  // Members
  //---------------
  private Instruments instruments;
  private MarchPad    marchPad;
  private KeyPad      keyPad;

  // Construction
  //---------------
  /**
   * Constructor
   *
   * @param theater The theater object to associate the equipment with
   */
  public Equipment(Theater theater) {

    // First initialize the instruments object
    instruments = new Instruments(theater);

    // Then create and initialize these guys
    marchPad = new MarchPad();
    keyPad = new KeyPad();

  }

  /**
   * Get the musical instruments available
   *
   * @return The instruments object
   */
  public Instruments getInstruments() {
    return instruments;
  }

  /**
   * Get the solo musical instrument being used
   *
   * @return The music instrument object currently setup
   */
  public MusicInstrument getSoloInstrument() {
    return instruments.getSoloInstrument();
  }

  /**
   * Get the march pad component
   *
   * @return The march pad object
   */
  public MarchPad getMarchPad() {
    return marchPad;
  }

  /**
   * Is a march pad available for use?
   *
   * @return True if available, false if not
   */
  public boolean hasMarchPad() {
    // This may search the system's controllers on every call until a pad is found or the search
    // fails once.
    return marchPad.hasMarchPad();
  }

  /**
   * Get the KeyPad component used to listen to the numeric keypad
   *
   * @return The KeyPad object being used
   */
  public KeyPad getKeyPad() {
    return keyPad;
  }
}
