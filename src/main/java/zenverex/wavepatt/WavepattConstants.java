/*
 * Holds one shared constant, INTERNAL_FREQUENCY, set to 150e6.
 */
package zenverex.wavepatt;

public interface WavepattConstants {
  public static final float INTERNAL_FREQUENCY = 150e6f;
}
