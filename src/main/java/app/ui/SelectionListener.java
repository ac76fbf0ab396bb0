package app.ui;

public interface SelectionListener {

    /**
     * Receives the message that tells what was chosen.
     */
    void onSelected(String message);
}
