/*
 * Stand-in for outside code that cannot be had here: gives a new stream over the same content on each call.
 */
package org.mule.runtime.api.streaming.bytes;

import java.io.InputStream;

public interface CursorStreamProvider {

  InputStream openCursor();
}
