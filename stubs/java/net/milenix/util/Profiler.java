package net.milenix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host image program's profiler: each named sample adds its elapsed time to the
 * count and total of its name.
 */
public class Profiler {

    private static final Profiler instance = new Profiler();

    /**
     * Per name: the number of samples and their total time in nanoseconds.
     */
    private final Map<String, long[]> totals = new LinkedHashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    /**
     * Opens a sample named after the calling class and method.
     */
    public static Sample profile() {
        StackWalker.StackFrame caller = StackWalker.getInstance()
                .walk(frames -> frames.skip(1).findFirst().orElseThrow());
        return profile(caller.getClassName() + "." + caller.getMethodName());
    }

    public static Sample profile(String name) {
        return new Sample(name);
    }

    private synchronized void add(String name, long nanos) {
        long[] total = totals.computeIfAbsent(name, k -> new long[2]);
        total[0]++;
        total[1] += nanos;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        totals.forEach((name, total) -> sb.append(String.format("%s: %d x, %.3f ms%n", name, total[0], total[1] / 1e6)));
        return sb.toString();
    }

    public static class Sample implements AutoCloseable {

        private final String name;
        private final long start = System.nanoTime();

        private Sample(String name) {
            this.name = name;
        }

        @Override
        public void close() {
            instance.add(name, System.nanoTime() - start);
        }
    }
}
