/*
 * Stand-in for outside code that cannot be had here: makes an I18nMessage from a plain text.
 */
package org.mule.runtime.api.i18n;

public class I18nMessageFactory {

  public static I18nMessage createStaticMessage(String message) {
    return new I18nMessage(message);
  }
}
