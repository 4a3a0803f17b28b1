/*
 * Global game clock: while pauseStart is zero, updateClock sets accumulated to the milliseconds
 * since class load minus pausedTotal, and while paused it leaves accumulated frozen.
 */
package app.cards.engine;

public final class Clock {
    public static final long startMillis = System
        .currentTimeMillis();
    public static long accumulated;
    public static long pauseStart = 0L;
    public static long pausedTotal = 0L;

    public static void updateClock() {
        if (pauseStart == 0L) {
            accumulated = System.currentTimeMillis()
                - startMillis - pausedTotal;
        }
    }
}
