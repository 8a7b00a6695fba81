/*
 * Subclass of onMediaButtonEvent that adds no members, so it behaves exactly like its parent.
 */
package o;

public class setActive extends onMediaButtonEvent {
}
