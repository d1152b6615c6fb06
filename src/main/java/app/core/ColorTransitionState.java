package app.core;

/** A colour change in progress: the packed Compose colours it goes from and to. */
public final class ColorTransitionState {
    public final Colors colors;

    public ColorTransitionState(long start, long end) {
        // Both ends are fixed at construction, so a new target needs a new state.
        this.colors = new Colors(start, end);
    }

    public static final class Colors {
        public final long start;
        public final long end;

        public Colors(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
