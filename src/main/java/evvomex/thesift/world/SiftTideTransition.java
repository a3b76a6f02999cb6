/*
 * Moves a Sift clock time toward a target, one step per advance() call, taking the shorter way
 * round and passing only through each tide's 60-tick transition window.
 */
package evvomex.thesift.world;

public final class SiftTideTransition {
    private static final int EDGE = SiftTides.TRANSITION_TICKS, RING = 180;
    private int position;
    private final int targetPosition;
    private final int direction;
    private final long target;
    private long time;

    public SiftTideTransition(long current, long target) {
        position = coordinate(current);
        targetPosition = coordinate(target);
        // Shortest signed distance on the 180-step ring, in the range -90 to 89.
        int distance = Math.floorMod(targetPosition - position + RING / 2, RING) - RING / 2;
        direction = Integer.signum(distance);
        this.target = target;
        time = done() ? target : current;
    }

    private static int coordinate(long ticks) {
        int tick = Math.floorMod(ticks, SiftTides.PERIOD_TICKS);
        // Each tide owns 60 steps, which stand for its last 60 ticks; earlier ticks collapse onto
        // its first step, so tick 8399 gives 59 and tick 8400 gives 60.
        return ((tick / SiftTides.TIDE_TICKS) * EDGE
                + Math.max(0, tick % SiftTides.TIDE_TICKS - (SiftTides.TIDE_TICKS - EDGE))) % RING;
    }

    public long advance() {
        if (!done()) {
            position = Math.floorMod(position + direction, RING);
        }
        int progress = position % EDGE;
        // Position 61 maps back to 2*8400-60+1 = 16741, and a multiple of 60 gives a tide's start
        // tick; once done, the exact target is returned.
        time = done() ? target : progress == 0
                ? (position / EDGE) * (long) SiftTides.TIDE_TICKS
                : (position / EDGE + 1L) * SiftTides.TIDE_TICKS - EDGE + progress;
        return time;
    }

    public boolean done() {
        return position == targetPosition;
    }

    public long time() {
        return time;
    }
}
