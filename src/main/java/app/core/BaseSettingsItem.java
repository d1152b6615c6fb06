/*
 * Abstract base joining AbstractItem with ItemType, adding no members of its own.
 */
package app.core;

public abstract class BaseSettingsItem extends AbstractItem implements ItemType {
}
