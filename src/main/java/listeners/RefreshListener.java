/*
 * A callback that runs each time App.notifyListeners is called.
 */
package listeners;

/**
 * Told by {@link sk.oblerex.ticket.App#notifyListeners()} when the signed-in state changed.
 */
public interface RefreshListener {
    void onRefresh();
}
