package app.core;

/** A view that takes content; implemented by View subclasses. */
public interface ReceivingView {
}
