/*
 * Backs Kotlin's platform Random with ThreadLocalRandom, fetching the current thread's generator
 * on every call instead of storing one. Each thread therefore draws from its own instance. The
 * bounded and ranged methods forward directly, so ThreadLocalRandom's own argument checks apply.
 */
package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public final Random getImpl() {
        var local = ThreadLocalRandom.current();
                local.getClass();
                return local;
    }

    @Override
    public final double nextDouble(double d) {
        return ThreadLocalRandom.current().nextDouble(d);
    }

    @Override
    public final int nextInt(int origin, int bound) {
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }

    @Override
    public final long nextLong(long j) {
        return ThreadLocalRandom.current().nextLong(j);
    }

    @Override
    public final long nextLong(long origin, long bound) {
        return ThreadLocalRandom.current().nextLong(origin, bound);
    }

    public ThreadLocalRandomSource() {
        super();
    }
}
