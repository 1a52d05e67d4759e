/*
 * Part of the backend stand-in (see BackendServer): one group of endpoints. Implementations live
 * in com.dorvelio.xqwk.backend.endpoints, are named *Endpoints, have a no-argument constructor and
 * are found by the server at start.
 */
package com.dorvelio.xqwk.backend;

public interface Endpoints {
    void register(Router router, Store store);

    /** Adds this part's operator data (what seed.json does not hold) to a fresh store. */
    default void seed(Store store) {
    }
}
