/*
 * Both methods fetch the input method service from the given context; one shows the keyboard for
 * the field, the other hides it through the field's window token.
 */
package cn.rongcloud.im.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard for a field. */
public class KeyBoardUtils {
    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
     */
    public static void openKeybord(EditText editText, Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void closeKeybord(EditText editText, Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
