package y6;

/**
 * Marker type of the last sign-in options constructor argument; nothing is read from it.
 */
final class g_2 {
}
