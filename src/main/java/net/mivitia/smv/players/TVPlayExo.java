package net.mivitia.smv.players;

/**
 * The "tvexo" choice of player. The program has no ExoPlayer code, so it opens the same player as TVPlay.
 */
public class TVPlayExo extends TVPlay {
}
