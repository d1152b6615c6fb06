package app.core;

import com.google.gson.internal.UnsafeAllocator;

/** Makes objects without running a constructor. */
public final class InstanceAllocator {
    public static final UnsafeAllocator INSTANCE = UnsafeAllocator.INSTANCE;

    private InstanceAllocator() {
    }
}
