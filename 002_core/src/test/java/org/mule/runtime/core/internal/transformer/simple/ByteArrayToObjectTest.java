/*
 * Checks ByteArrayToObject, which the tests expect to return the deserialized object for
 * serialized content and the decoded text for any other bytes, whether given as a byte[], an
 * InputStream or a CursorStreamProvider. Broken serialized content and unsupported source types
 * are expected to fail with a TransformerException naming the transformer, and the static
 * ifInputStream helper to apply a function to a stream or to a freshly opened cursor.
 */
package org.mule.runtime.core.internal.transformer.simple;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.transformer.TransformerException;
import org.mule.runtime.core.internal.transformer.simple.ByteArrayToObject.NotAnInputStreamException;

public class ByteArrayToObjectTest {

  private final ByteArrayToObject transformer = new ByteArrayToObject();

  private static byte[] serialized(Object value) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the stream flushes its buffered data, so toByteArray must come after the try block.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(value);
    }
    return bytes.toByteArray();
  }

  @Test
  public void transformsSerializedContentToTheObjectAndOtherContentToText() throws Exception {
    List<String> value = Arrays.asList("a", "b");
    // A non-ASCII character, so a wrong charset would change the text.
    byte[] text = "héllo".getBytes(UTF_8);

    assertEquals(value, transformer.doTransform(serialized(value), UTF_8));
    assertEquals("héllo", transformer.doTransform(text, UTF_8));
    // Empty input is not an error; it gives the empty string.
    assertEquals("", transformer.doTransform(new byte[0], UTF_8));
    assertEquals(value, transformer.doTransform(new ByteArrayInputStream(serialized(value)), UTF_8));
    assertEquals("héllo", transformer.doTransform(new ByteArrayInputStream(text), UTF_8));
    assertEquals("", transformer.doTransform(new ByteArrayInputStream(new byte[0]), UTF_8));
    CursorStreamProvider provider = () -> new ByteArrayInputStream(text);
    assertEquals("héllo", transformer.doTransform(provider, UTF_8));
  }

  @Test
  public void rejectsBrokenSerializedContentAndOtherSourceTypes() throws Exception {
    // A six-byte prefix starts like serialized data but ends before the object is complete, so
    // this must fail rather than fall back to text.
    byte[] broken = Arrays.copyOf(serialized("value"), 6);
    try {
      transformer.doTransform(new ByteArrayInputStream(broken), UTF_8);
      fail();
    } catch (TransformerException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("ByteArrayToObject"));
    }
    try {
      transformer.doTransform(42, UTF_8);
      fail();
    } catch (TransformerException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("ByteArrayToObject"));
      assertTrue(e.getMessage(), e.getMessage().contains("java.lang.Integer"));
    }
  }

  @Test
  public void appliesTheFunctionToAStreamOrAnOpenedCursorAndClosesTheCursor() throws Exception {
    AtomicBoolean closed = new AtomicBoolean();
    // Each call opens a new stream whose close records that it ran.
    CursorStreamProvider provider = () -> new ByteArrayInputStream("cursor".getBytes(UTF_8)) {

      @Override
      public void close() {
        closed.set(true);
      }
    };
    InputStream stream = new ByteArrayInputStream("stream".getBytes(UTF_8));

    // The provider's cursor is opened, read once and closed; the int from read comes back boxed.
    assertEquals(Integer.valueOf('c'), ByteArrayToObject.ifInputStream(provider, InputStream::read));
    assertTrue(closed.get());
    assertEquals(Integer.valueOf('s'), ByteArrayToObject.ifInputStream(stream, InputStream::read));
    try {
      ByteArrayToObject.ifInputStream("text", InputStream::read);
      fail();
    } catch (NotAnInputStreamException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("java.lang.String"));
    }
  }
}
