package androidx.databinding;

/**
 * The data binding compiler writes this interface into every app that uses data binding, with a
 * getter for each class of instance binding adapters. This app's bindings use static adapters
 * only, so it is empty.
 */
public interface DataBindingComponent {
}
