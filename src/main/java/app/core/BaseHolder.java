/*
 * Empty abstract base class with no members for holders to extend.
 */
package app.core;

public abstract class BaseHolder {
}
