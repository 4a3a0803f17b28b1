package app.cards.engine;

/**
 * The host a game runs in. Game keeps it as its context; the Android side casts it back to its
 * activity.
 */
public interface GameHost {
}
