package org.mule.runtime.core.api.lifecycle;

/**
 * Tracks the set of {@link GracefulShutdownParticipant} instances whose in-flight work must be drained during a
 * graceful shutdown.
 */
public interface GracefulShutdownParticipantRegistry {

  /**
   * Registers a participant to be drained during graceful shutdown.
   *
   * @param drainable the component to register; {@code null} is ignored
   */
  void register(GracefulShutdownParticipant drainable);

  /**
   * Removes a participant from the registry.
   *
   * @param drainable the component to deregister; {@code null} is ignored
   */
  void unregister(GracefulShutdownParticipant drainable);
}
