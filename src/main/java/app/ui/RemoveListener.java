/*
 * Receives the list position of a row whose remove control was tapped.
 */
package app.ui;

public interface RemoveListener {

    void onRemove(int position);
}
