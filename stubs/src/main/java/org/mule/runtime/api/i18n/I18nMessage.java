/*
 * Stand-in for outside code that cannot be had here: a message text.
 */
package org.mule.runtime.api.i18n;

import java.io.Serializable;

public class I18nMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String message;

  I18nMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return message;
  }
}
