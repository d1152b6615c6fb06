package app.core;

/** An account whose cloud can delete files permanently instead of moving them to its trash. */
public interface PermanentDeleteAccount {
}
