/*
 * Turns a byte array, InputStream or CursorStreamProvider into either a deserialized object or a
 * String, based on whether the first byte matches the serialization header. Byte arrays are
 * checked directly. Streams go through ifInputStream, which opens and later closes a cursor for
 * providers. Any other input raises NotAnInputStreamException, which doTransform rethrows as a
 * TransformerException.
 */
package org.mule.runtime.core.internal.transformer.simple;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.config.i18n.CoreMessages;
import org.mule.runtime.core.api.transformer.TransformerException;
import org.mule.runtime.utils.api.func.CheckedFunction;

/**
 * <code>ByteArrayToObject</code> transforms a byte[] or stream to a Java Object instance using Java serialization
 * mechanisms when the content starts with the serialization header, and to a String otherwise.
 */
public final class ByteArrayToObject extends ByteArrayToSerializable {

  @Override
  public Object doTransform(Object src, Charset outputEncoding) throws TransformerException {
    if (src instanceof byte[]) {
      byte[] bytes = (byte[]) src;
      // An empty array is never treated as serialized, so it becomes the String "".
      if (bytes.length > 0 && checkStreamHeader(bytes[0])) {
        return super.doTransform(src, outputEncoding);
      } else {
        return new String(bytes, outputEncoding);
      }
    }

    try {
      return ifInputStream(src, input -> {
        try {
          PushbackInputStream is = new PushbackInputStream(input);
          // The first byte is peeked and pushed back, so the superclass or IOUtils still reads the
          // whole stream, header included.
          int firstByte = is.read();
          // At end of stream there is nothing to push back; (byte) -1 is 0xFF, not the header, so
          // an empty stream becomes "".
          if (firstByte != -1) {
            is.unread((byte) firstByte);
          }
          if (checkStreamHeader((byte) firstByte)) {
            return super.doTransform(is, outputEncoding);
          } else {
            try {
              return IOUtils.toString(is, outputEncoding);
            } finally {
              is.close();
            }
          }
        } catch (IOException iox) {
          throw new TransformerException(this, iox);
        }
      });
    } catch (NotAnInputStreamException e) {
      throw new TransformerException(CoreMessages.transformOnObjectUnsupportedTypeOfEndpoint(getName(),
                                                                                             src.getClass()));
    }
  }

  public static <T> T ifInputStream(final Object value, final CheckedFunction<InputStream, T> function)
      throws NotAnInputStreamException {

    InputStream stream = null;
    boolean shouldCloseStream = false;

    // A stream opened from a provider is owned here and closed quietly after the function returns
    // or throws; a caller's own InputStream is left open.
    if (value instanceof CursorStreamProvider) {
      stream = ((CursorStreamProvider) value).openCursor();
      shouldCloseStream = true;
    } else if (!(value instanceof InputStream)) {
      throw new NotAnInputStreamException(value);
    } else {
      stream = (InputStream) value;
    }

    try {
      return function.apply(stream);
    } finally {
      if (shouldCloseStream) {
        IOUtils.closeQuietly(stream);
      }
    }
  }

  // 0xAC is the first byte of the Java serialization stream magic number
  private boolean checkStreamHeader(byte b) {
    // Java bytes are signed, so 0xAC compares as -84.
    return b == -84;
  }

  public static final class NotAnInputStreamException extends MuleException {

    private static final long serialVersionUID = 1L;

    public NotAnInputStreamException(Object value) {
      super(I18nMessageFactory.createStaticMessage("Was expecting an InputStream or a stream provider but "
          + (value != null ? value.getClass().getName() : "null") + " was found instead"));
    }
  }
}
