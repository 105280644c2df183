package mobi.jalvato.android.core;

/**
 * Receives the reply of AppState.sendRequest on the main thread.
 */
public interface RequestHandler {

    /**
     * @param response the body, or the saved file's path, or null when the request failed
     */
    void onResponse (int id, String response);
}
