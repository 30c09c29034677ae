/* Stand-in for the EpMedia library's listener (not on Maven Central): see EpEditor. */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
