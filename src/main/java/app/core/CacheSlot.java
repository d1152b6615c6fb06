/*
 * Plain mutable holder for a value with version, expiry time and hash fields.
 */
package app.core;

public final class CacheSlot {

    public Object value;

    public int version;

    public long expiresAt;
    public int hash;
}
