/*
 * One method through which a finished report, as JSON text, is passed on.
 */
package com.lannevel.stat.boxtracker.core;

/** Hands a built report on for upload. */
interface Callback {
    void request(String json);
}
