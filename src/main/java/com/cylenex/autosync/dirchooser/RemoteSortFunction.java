package com.cylenex.autosync.dirchooser;

import app.core.BinaryFunction;

/**
 * Function form of the remote entry ordering, for callers that take a two-argument function rather
 * than a Comparator.
 */
public final class RemoteSortFunction implements BinaryFunction {
  @Override
  public final Object invoke(Object lhs, Object rhs) {
    return RemoteDirChooser$fetchEntries$2.compareEntries(lhs, rhs);
  }
}
