package app.ui;

public interface SelectionListener {

    /**
     * Receives the URL string of the chosen entry.
     */
    void onSelected(String url);
}
