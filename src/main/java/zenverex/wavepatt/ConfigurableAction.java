/*
 * Marker interface; Action adds Ctrl configure hints to implementers' labels.
 */
package zenverex.wavepatt;

public interface ConfigurableAction {
}
