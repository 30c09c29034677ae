/*
 * Callbacks a video player raises on prepare, error, reset, completion and pause.
 */
package fm.jiecao.jcvideoplayer_lib;

public interface OnJcvdListener {
    void onPrepared();

    void onError();

    void onReset();

    void onCompletion();

    void onPause();
}
