package org.mule.runtime.core.internal.processor.strategy;

/**
 * Decides whether processing should be short-circuited and reacts when it is.
 */
interface ShortCircuit {

  ShortCircuit NO_SHORT_CIRCUIT = new ShortCircuit() {

    @Override
    public boolean shouldShortCircuit() {
      return false;
    }

    @Override
    public void onShortCircuit() {}
  };

  boolean shouldShortCircuit();

  void onShortCircuit();
}
