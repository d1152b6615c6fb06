/*
 * Kotlin two-argument function that returns RemoteDirChooser.compareEntries of its two arguments,
 * boxed as an Object.
 */
package com.cylenex.autosync.dirchooser;

import kotlin.jvm.functions.Function2;

public final class RemoteSortFunction implements Function2 {
  @Override
  public final Object invoke(Object lhs, Object rhs) {
    return RemoteDirChooser.compareEntries(lhs, rhs);
  }
}
