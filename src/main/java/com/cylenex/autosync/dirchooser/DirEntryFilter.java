/*
 * An entry filter that hands each accept decision to LocalDirChooser.acceptEntry.
 */
package com.cylenex.autosync.dirchooser;

import app.core.EntryFilter;
import app.core.FileEntry;

public final class DirEntryFilter implements EntryFilter {
  @Override
  public final boolean accept(FileEntry entry) {
    return LocalDirChooser.acceptEntry(entry);
  }
}
