/*
 * An unchecked IllegalStateException subtype with no state of its own; each of its four
 * constructors passes its arguments unchanged to the superclass.
 */
package com.ralnerex.android.control;

public final class ControlStateException extends IllegalStateException {
  
  public ControlStateException() {
  }
  
  public ControlStateException(final String message) {
    super(message);
  }
  
  public ControlStateException(final String message, final Throwable cause) {
    super(message, cause);
  }
  
  public ControlStateException(final Throwable cause) {
    super(cause);
  }
}
