/*
 * Deserializes one object from bytes or a stream and reports read failures as a
 * TransformerException carrying the transformer's name.
 */
package org.mule.runtime.core.internal.transformer.simple;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;

import org.mule.runtime.core.api.transformer.TransformerException;

/**
 * <code>ByteArrayToSerializable</code> reads one Java-serialized object from a byte[] or an InputStream.
 */
public class ByteArrayToSerializable {

  /**
   * Anything not a byte[] is cast to InputStream; closing the ObjectInputStream also closes that
   * stream, and only the first object is read.
   */
  public Object doTransform(Object src, Charset outputEncoding) throws TransformerException {
    InputStream input = src instanceof byte[] ? new ByteArrayInputStream((byte[]) src) : (InputStream) src;
    try (ObjectInputStream objectInput = new ObjectInputStream(input)) {
      return objectInput.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new TransformerException(this, e);
    }
  }

  /**
   * Uses the runtime class, so a subclass reports its own simple name.
   */
  public String getName() {
    return getClass().getSimpleName();
  }
}
