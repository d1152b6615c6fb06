/*
 * Final class with no members beyond what MarkerInterface declares.
 */
package app.core;

public final class DefaultSpec implements MarkerInterface {
}
