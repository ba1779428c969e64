package app.codec;

/**
 * Messages about subsystems that have not been initialized.
 *
 */
public final class InitMessages {
  
  /**
   * @param message
   *            What is not initialized.
   * @return Message that the given subsystem has not been initialized.
   */
  public static String notInitializedMessage(String message) {
    // A null message is rendered as the text "null" by string concatenation.
    return message + " has not yet been initialized.";
  }
}
