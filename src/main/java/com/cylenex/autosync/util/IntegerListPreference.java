/*
 * Backs a ListPreference, whose entry values are strings, with long values in SharedPreferences.
 * Strings are parsed to long on write and formatted back on read. The summary is held in a field
 * of this class rather than in the superclass.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.core.Logger;

public final class IntegerListPreference extends ListPreference {
   @Nullable public CharSequence summary;

   @Override @NotNull public final String getPersistedString(@Nullable String defaultReturnValue) {
      final String key = getKey();
      final long longValue;
      try {
         // A null default becomes -1. A non-numeric default throws, is logged, and gives "-1". For
         // example, with key missing and default "5" the result is "5".
         long defValue = (defaultReturnValue != null ? Long.parseLong(defaultReturnValue) : -1);
         // When persisting is disabled, the parsed default is returned without reading
         // preferences.
         longValue = (shouldPersist() ? getSharedPreferences().getLong(key, defValue) : defValue);
      } catch (NumberFormatException ex) {
         Logger.error("Can't parse persisted preference value of {}, defaultValue={}", key, defaultReturnValue, ex);
         return "-1";
      }
      return String.valueOf(longValue);
   }

   @Override
   protected final boolean persistString(@NotNull String value) {
      final String key = getKey();
      try {
         long longValue = Long.parseLong(value);
         // Returns false when persisting is disabled or the value is not a number. For example,
         // "abc" is logged and gives false.
         if (shouldPersist()) {
            // The fallback ~longValue always differs from longValue, so a missing key never counts as equal
            // and the value is written; an unchanged stored value skips the write.
            if (longValue == (shouldPersist() ? getSharedPreferences().getLong(key, ~longValue) : ~longValue)) return true;
            final SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong(key, longValue);
            editor.apply();
            return true;
         }
      } catch (NumberFormatException ex) {
         Logger.error("Can't persist preference value of {}, value={}", key, value, ex);
      }
      return false;
   }

   /**
    * Returns only the locally held summary and ignores any summary the superclass would build.
    */
   @Override @Nullable public final CharSequence getSummary() {
      return summary;
   }

   @Override public final void setSummary(@Nullable CharSequence summary) {
      // notifyChanged runs only on a real change, so setting the same text twice refreshes the UI
      // once.
      if ((summary == null && this.summary != null) || (summary != null && !summary.equals(this.summary))) {
         this.summary = summary;
         notifyChanged();
      }
   }

   public IntegerListPreference(@NotNull Context context) {
      super(context, null);
   }

   public IntegerListPreference(@NotNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
   }
}
