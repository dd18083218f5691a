/*
 * Marks simple types that are captured types; CapturedNode implements it.
 */
package unnamed;

public interface CapturedMarker extends SimpleMarker {
}
