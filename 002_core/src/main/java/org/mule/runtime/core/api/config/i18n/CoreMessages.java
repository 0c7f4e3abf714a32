/*
 * Builds error messages as fixed text through createStaticMessage.
 */
package org.mule.runtime.core.api.config.i18n;

import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import org.mule.runtime.api.i18n.I18nMessage;

/**
 * Messages of the core module.
 */
public class CoreMessages {

  /**
   * type must not be null, as its fully qualified name goes into the text, e.g. java.lang.Integer
   * for a boxed int source.
   */
  public static I18nMessage transformOnObjectUnsupportedTypeOfEndpoint(String transformerName, Class<?> type) {
    return createStaticMessage("Transformer \"" + transformerName + "\" does not support a source of type "
        + type.getName());
  }
}
