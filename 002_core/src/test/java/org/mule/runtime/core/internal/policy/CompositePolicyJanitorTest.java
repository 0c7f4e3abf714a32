/*
 * Checks when CompositePolicyJanitor runs its dispose callback: only after eviction, only once no
 * work is in flight, and at most once. The callback counts its calls in disposals.
 */
package org.mule.runtime.core.internal.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CompositePolicyJanitorTest {

  private final AtomicInteger disposals = new AtomicInteger();
  private final CompositePolicyJanitor janitor = new CompositePolicyJanitor(disposals::incrementAndGet);

  @Test
  public void disposesOnceWhenEvictedWithNothingInFlight() {
    janitor.evicted();
    janitor.evicted();

    assertTrue(janitor.isDisposed());
    assertEquals(1, disposals.get());
    assertFalse(janitor.addInflight());
  }

  @Test
  public void disposesOnTheLastRemoveAfterEviction() {
    assertTrue(janitor.addInflight());
    assertTrue(janitor.addInflight());
    janitor.removeInflight();
    janitor.evicted();
    assertFalse(janitor.isDisposed());
    // Once evicted, no new in-flight work is admitted, even before disposal.
    assertFalse(janitor.addInflight());

    janitor.removeInflight();

    assertTrue(janitor.isDisposed());
    assertEquals(1, disposals.get());
  }

  @Test
  public void doesNotDisposeWithoutEviction() {
    assertTrue(janitor.addInflight());
    janitor.removeInflight();

    // Reaching zero in flight without eviction does not dispose.
    assertFalse(janitor.isDisposed());
    assertEquals(0, disposals.get());
  }
}
