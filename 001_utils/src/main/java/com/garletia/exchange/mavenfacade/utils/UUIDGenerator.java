/*
 * Returns a fresh random UUID from UUID.randomUUID on each call.
 */
package com.garletia.exchange.mavenfacade.utils;

import java.util.UUID;

public class UUIDGenerator {

    public static UUID generate() { return UUID.randomUUID(); }
}
