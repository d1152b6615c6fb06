/*
 * Empty abstract base class with no members for nodes to extend.
 */
package app.core;

public abstract class BaseNode {
}
