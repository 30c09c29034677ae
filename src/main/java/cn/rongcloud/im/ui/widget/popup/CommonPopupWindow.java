/*
 * A focusable popup window built through its Builder from a content view, a size and an
 * outside-touch flag. showBottom dims the host activity's window to the given alpha and shows the
 * popup at the bottom; dismiss restores full opacity before closing.
 */
package cn.rongcloud.im.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** A popup built by its Builder, shown at the bottom over a dimmed screen. */
public class CommonPopupWindow extends PopupWindow {
    private final Context context;

    private CommonPopupWindow(Context context, View view, int width, int height) {
        // The last argument makes the popup focusable, so it receives key events such as back.
        super(view, width, height, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** Shows the popup at the bottom of the parent's window, dimming the screen to bgAlpha. */
    public void showBottom(View parent, float bgAlpha) {
        // bgAlpha is a window alpha from 0 to 1, for example 0.5f for half dimmed. The dimming is
        // applied before the popup appears.
        dim(bgAlpha);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Resets the window alpha to 1 even if it was never dimmed.
        dim(1f);
        super.dismiss();
    }

    private void dim(float alpha) {
        // Only an Activity context has a window to dim; with any other context the popup shows
        // without dimming.
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            // The attributes are changed and then set back, which is what makes the window apply
            // them.
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            // Passed straight to PopupWindow, so LayoutParams constants such as MATCH_PARENT work;
            // if never set, both stay 0.
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow window = new CommonPopupWindow(context, view, width, height);
            window.setOutsideTouchable(outsideTouchable);
            return window;
        }
    }
}
