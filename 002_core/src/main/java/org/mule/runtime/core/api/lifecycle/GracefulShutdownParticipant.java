package org.mule.runtime.core.api.lifecycle;

/**
 * A component that, during a graceful shutdown, should have its in-flight work allowed to complete before shutdown
 * proceeds.
 *
 * @see GracefulShutdownParticipantRegistry
 */
public interface GracefulShutdownParticipant {

  /**
   * Waits, blocking the calling thread, at most {@code timeoutMillis} milliseconds, for the participant's in-flight work
   * to finish, after which the method must return so the shutdown is not blocked indefinitely.
   * <p>
   * When draining through a registry, each registered participant receives this call with what remains of the overall
   * drain budget.
   */
  void awaitDrain(long timeoutMillis);
}
