/*
 * Checks that the registry ignores null participants and that drainAll calls every participant in
 * registration order, each with what is left of one shared time budget, even after one throws.
 */
package org.mule.runtime.core.internal.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mule.runtime.core.api.lifecycle.GracefulShutdownParticipant;

public class DefaultGracefulShutdownParticipantRegistryTest {

  private final DefaultGracefulShutdownParticipantRegistry registry = new DefaultGracefulShutdownParticipantRegistry();

  @Test
  public void registersAndUnregistersIgnoringNull() {
    GracefulShutdownParticipant participant = timeout -> {
    };
    // null is ignored on both register and unregister.
    registry.register(null);
    assertTrue(registry.isEmpty());
    registry.register(participant);
    registry.unregister(null);
    assertFalse(registry.isEmpty());
    registry.unregister(participant);
    assertTrue(registry.isEmpty());
  }

  @Test
  public void drainsEachParticipantWithinOneBudgetEvenWhenOneThrows() {
    List<Long> given = new ArrayList<>();
    registry.register(timeout -> {
      given.add(timeout);
      throw new IllegalStateException("drain failed");
    });
    registry.register(timeout -> {
      given.add(timeout);
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    registry.register(given::add);

    // One second in all: the first participant gets nearly all of it, and the 300 ms sleep in the
    // second leaves the third at least 250 ms less than the second got.
    registry.drainAll(1000);

    assertEquals(3, given.size());
    assertTrue(given.toString(), given.get(0) <= 1000 && given.get(0) > 900);
    assertTrue(given.toString(), given.get(2) <= given.get(1) - 250);
  }
}
