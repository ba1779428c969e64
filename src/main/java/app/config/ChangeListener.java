/*
 * Callback with one no-argument method that signals a change.
 */
package app.config;

public interface ChangeListener {
	public abstract void onChange();

}
