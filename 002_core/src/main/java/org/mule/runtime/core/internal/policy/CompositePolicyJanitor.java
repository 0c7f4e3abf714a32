/*
 * Tracks in-flight users and an eviction flag packed into one atomic long, and runs the dispose
 * action at most once, when eviction is set and the count is zero. Callers pair addInflight with
 * removeInflight; addInflight fails once evicted, and whichever of evicted or the last
 * removeInflight sees zero runs dispose.
 */
package org.mule.runtime.core.internal.policy;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Internal component meant to handle when to run a disposal action, once it's marked as evicted and no more in-flight
 * processes are using it.
 */
class CompositePolicyJanitor {

  private static final long EVICTED_BIT = 0x8000000000000000L; // Bit 63 (MSB) for "evicted" flag
  private static final long COUNT_MASK = 0x7FFFFFFFFFFFFFFFL; // Bits 0-62 for inflight count

  /**
   * Packing both into one word lets addInflight check the flag and increment in one
   * compare-and-set, so no inflight is added after eviction is set.
   */
  private final AtomicLong state = new AtomicLong(0); // [MSB: EVICTED_BIT][Bits 0-62: inflight count]
  private final AtomicBoolean disposed = new AtomicBoolean(false);
  private final Runnable dispose;

  public CompositePolicyJanitor(Runnable dispose) {
    this.dispose = dispose;
  }

  /**
   * Marks evicted and checks if disposal should happen immediately.
   */
  public void evicted() {
    state.getAndUpdate(s -> s | EVICTED_BIT);
    // If the count is zero here, no later removeInflight will reach zero, so eviction must dispose
    // itself.
    if ((state.get() & COUNT_MASK) == 0 && tryAcquireDispose()) {
      dispose.run();
    }
  }

  /**
   * Increments inflight, if not already evicted.
   *
   * @return false if already evicted (must restart), true if inflight added
   */
  public boolean addInflight() {
    long s;
    do {
      s = state.get();
      // If 'evicted' flag is set, reject new inflights.
      if ((s & EVICTED_BIT) != 0) {
        return false;
      }
      // Optimistic update: add inflight count.
    } while (!state.compareAndSet(s, s + 1));
    return true;
  }

  /**
   * Decrements inflight and checks if disposal should happen now.
   */
  public void removeInflight() {
    long s, next;
    do {
      s = state.get();
      // For example, evicted with count 1 is EVICTED_BIT plus 1, so next equals EVICTED_BIT.
      next = s - 1;
    } while (!state.compareAndSet(s, next));

    // If the only remaining bit is evicted with 0 inflight, dispose.
    if (next == EVICTED_BIT && tryAcquireDispose()) {
      dispose.run();
    }
  }

  /**
   * Both evicted and removeInflight may see zero at once; this compare-and-set lets only the first
   * caller run dispose.
   */
  private boolean tryAcquireDispose() {
    // Mark disposed to prevent re-entry.
    return disposed.compareAndSet(false, true);
  }

  public boolean isDisposed() {
    return disposed.get();
  }
}
