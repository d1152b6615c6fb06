/*
 * Chooses a sort order by kind: 0 and 1 both use LocalDirChooser.compareEntries, and any other
 * value uses RemoteDirChooser.compareEntries.
 */
package com.cylenex.autosync.dirchooser;

import java.util.Comparator;

public final class DirEntryComparator implements Comparator<Object> {
  public final int kind;

  public DirEntryComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(Object lhs, Object rhs) {
    switch (kind) {
      case 0:
        return LocalDirChooser.compareEntries(lhs, rhs);
      case 1:
        return LocalDirChooser.compareEntries(lhs, rhs);
      default:
        return RemoteDirChooser.compareEntries(lhs, rhs);
    }
  }
}
