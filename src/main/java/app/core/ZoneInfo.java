/*
 * Forms a singly linked chain of cache entries for one DateTimeZone. Each lookup follows next
 * while the query is at or past the next entry's instant, then answers from the entry it stops at.
 * Results are computed at that entry's own instant, not the queried one, and are fetched from the
 * zone on first use.
 */
package app.core;

import org.joda.time.DateTimeZone;

// Lazily cached zone data for one instant; later instants are served by the next entry in the chain.
public final class ZoneInfo {
    /**
     * Integer.MIN_VALUE means not yet computed. A real offset equal to it would be fetched again
     * on every call.
     */
    public int cachedOffset = Integer.MIN_VALUE;
    public String cachedName;
    public int cachedStandardOffset = Integer.MIN_VALUE;
    public final long instant;
    public ZoneInfo next;
    public final DateTimeZone zone;

    public ZoneInfo(DateTimeZone dateTimeZone, long j) {
        this.instant = j;
        this.zone = dateTimeZone;
    }

    public final String nameAt(long instant) {
        ZoneInfo zoneInfo = this.next;
        // With entries at 0 and 100, a query at 150 is answered by the second entry and a query at
        // 50 by the first.
        if (zoneInfo != null && instant >= zoneInfo.instant) {
            return zoneInfo.nameAt(instant);
        }
        String str = this.cachedName;
        if (str == null) {
            // Uses this.instant rather than the argument, so every query handled by this entry
            // shares one cached name.
            str = this.zone.getNameKey(this.instant);
            this.cachedName = str;
        }
        return str;
    }

    public final int offsetAt(long instant) {
        ZoneInfo zoneInfo = this.next;
        if (zoneInfo != null && instant >= zoneInfo.instant) {
            return zoneInfo.offsetAt(instant);
        }
        int i = this.cachedOffset;
        if (i == Integer.MIN_VALUE) {
            i = this.zone.getOffset(this.instant);
            this.cachedOffset = i;
        }
        return i;
    }

    public final int standardOffsetAt(long instant) {
        ZoneInfo zoneInfo = this.next;
        if (zoneInfo != null && instant >= zoneInfo.instant) {
            return zoneInfo.standardOffsetAt(instant);
        }
        int i = this.cachedStandardOffset;
        if (i == Integer.MIN_VALUE) {
            i = this.zone.getStandardOffset(this.instant);
            this.cachedStandardOffset = i;
        }
        return i;
    }
}
