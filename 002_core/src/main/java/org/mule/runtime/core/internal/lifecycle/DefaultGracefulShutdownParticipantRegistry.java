package org.mule.runtime.core.internal.lifecycle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.core.api.lifecycle.GracefulShutdownParticipant;
import org.mule.runtime.core.api.lifecycle.GracefulShutdownParticipantRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default {@link GracefulShutdownParticipantRegistry} implementation backed by a {@link CopyOnWriteArraySet}.
 */
public class DefaultGracefulShutdownParticipantRegistry implements GracefulShutdownParticipantRegistry {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultGracefulShutdownParticipantRegistry.class);

  private final Set<GracefulShutdownParticipant> participants = new CopyOnWriteArraySet<>();

  @Override
  public void register(GracefulShutdownParticipant drainable) {
    if (drainable != null) {
      participants.add(drainable);
    }
  }

  @Override
  public void unregister(GracefulShutdownParticipant drainable) {
    if (drainable != null) {
      participants.remove(drainable);
    }
  }

  /** @return whether no component is currently pending draining */
  public boolean isEmpty() {
    return participants.isEmpty();
  }

  /**
   * Gives each registered component, in turn, the time left in a single {@code totalTimeoutMillis} budget to drain.
   * <p>
   * A deadline is calculated before iterating through the components; each component is then given the remaining time
   * until that deadline. A component that fails while draining is logged and skipped.
   *
   * @param totalTimeoutMillis the total time budget in milliseconds for draining all registered components
   */
  public void drainAll(long totalTimeoutMillis) {
    long deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(totalTimeoutMillis);
    for (GracefulShutdownParticipant participant : participants) {
      long remainingMillis = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - System.nanoTime());
      try {
        participant.awaitDrain(remainingMillis);
      } catch (RuntimeException e) {
        LOGGER.warn("Graceful shutdown participant {} failed while draining; proceeding with shutdown",
                    participant.getClass().getName(), e);
      }
    }
  }
}
