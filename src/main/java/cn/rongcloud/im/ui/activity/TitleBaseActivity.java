/*
 * Builds a vertical root in onCreate with the title bar above a content frame, and reroutes
 * setContentView into that frame, so subclasses must call super.onCreate before setting their
 * layout. The back button finishes through onBackPressed. One loading dialog is created lazily and
 * reused, and the toast and keyboard helpers serve the screens.
 */
package cn.rongcloud.im.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.rongcloud.im.ui.BaseActivity;
import cn.rongcloud.im.ui.widget.SealTitleBar;

/** A screen with the title bar above its content. */
public class TitleBaseActivity extends BaseActivity {
    private SealTitleBar titleBar;
    private FrameLayout content;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new SealTitleBar(this);
        // The left button acts as back.
        titleBar.setOnBtnLeftClickListener(v -> onBackPressed());
        content = new FrameLayout(this);
        root.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 lets the content take all the height left under the title bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Calls super so the root becomes the window's content, not a child of the content frame
        // as this class's own overrides would make it.
        super.setContentView(root);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the screen's layout rather than stack on it.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /** Screens look their views up here and use them as found. */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        // Lookup is the framework's own; only the NonNull promise is added.
        return super.findViewById(id);
    }

    /**
     * Kotlin subclasses reach this as titleBar.
     */
    public SealTitleBar getTitleBar() {
        return titleBar;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog(String message) {
        // Made on first use and reused; it cannot be cancelled by the user, so each show needs a
        // matching dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never made or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideInputKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
