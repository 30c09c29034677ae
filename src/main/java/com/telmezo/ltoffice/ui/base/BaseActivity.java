package com.telmezo.ltoffice.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The ltoffice screens' base: the signed-in user and settings (coreManager), the screen as a
 * Context (mContext), and swipe-back: a swipe from the left edge across a third of the screen
 * closes it, unless turned off.
 */
public class BaseActivity extends AppCompatActivity {
    protected CoreManager coreManager;
    protected Context mContext;
    private boolean swipeBackEnable = true;
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = new CoreManager(this);
    }

    /** Screens look their views up here and use them as found. */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartX = swipeBackEnable && event.getX() < width / 20f ? event.getX() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0 && event.getX() - swipeStartX > width / 3f) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** The signed-in user's access token. */
    public String getToken() {
        return coreManager.getSelfStatus().accessToken;
    }

    public CoreManager.AppConfig getAppConfig() {
        return coreManager.getConfig();
    }
}
