/*
 * Single-method callback that maps a P parameter to an R result.
 */
package com.quatetra.base.async;

public interface Run<R, P> {
    R run(P parameter);
}
