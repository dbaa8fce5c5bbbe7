package drasanor.toolkit;

/**
 * Turns a stored parameter value back into the value it stands for.
 */
public interface ParameterDecoder {

  /**
   * Returns the value that the stored text stands for.
   */
  public String decode(String text);
}
