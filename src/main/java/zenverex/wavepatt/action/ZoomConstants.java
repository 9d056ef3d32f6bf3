/*
 * Shared zoom limits: the step fraction, the maximum vertical span and the minimum spans on both
 * axes.
 */
package zenverex.wavepatt.action;

// constants for controlling zoom operation
public class ZoomConstants {
    public final static float SCALE=0.1f;
    public final static float MAX_RANGE_Y=3.5f;
    public final static float MIN_RANGE_X=5f;
    public final static float MIN_RANGE_Y=0.1f;
}
