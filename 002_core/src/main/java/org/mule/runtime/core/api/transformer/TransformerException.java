/*
 * Wraps a message as a checked MuleException; the second constructor builds the text from a
 * transformer's name and its cause.
 */
package org.mule.runtime.core.api.transformer;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.core.internal.transformer.simple.ByteArrayToSerializable;

/**
 * Thrown when a transformer cannot transform its source.
 */
public class TransformerException extends MuleException {

  private static final long serialVersionUID = 1L;

  public TransformerException(I18nMessage message) {
    super(message);
  }

  /**
   * The cause is appended through its toString, which gives its class name and message, and is
   * also passed on as the cause.
   */
  public TransformerException(ByteArrayToSerializable transformer, Throwable cause) {
    super(createStaticMessage("Transformer \"" + transformer.getName() + "\" failed: " + cause), cause);
  }
}
