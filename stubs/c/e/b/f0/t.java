package c.e.b.f0;

/**
 * Stand-in for the remote config client's settings (shrunk names), which no registry serves:
 * built by {@code new t.b().b(seconds).a()}, it holds the minimum fetch interval.
 */
public class t {
    public final long minimumFetchIntervalInSeconds;

    t(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class b {
        private long seconds;

        public b b(long seconds) {
            // Negative seconds are kept here; the library's builder throws on them.
            this.seconds = seconds;
            return this;
        }

        public t a() {
            return new t(seconds);
        }
    }
}
