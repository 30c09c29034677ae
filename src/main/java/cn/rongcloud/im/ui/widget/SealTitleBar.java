/*
 * A title bar inflated from title_bar into itself, with a left back view, a title and two
 * right-hand controls. The right controls are revealed by their getters. Asking for one, or
 * setting its click listener, makes it visible, and each right-click setter chooses which of the
 * two appears.
 */
package cn.rongcloud.im.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.R;

/** The title bar of every TitleBaseActivity: back, title, and a right text or image button. */
public class SealTitleBar extends LinearLayout {
    private final TextView tvLeft;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView btnRight;

    public SealTitleBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        setBackgroundResource(R.color.title_bar_bg);
        tvLeft = findViewById(R.id.title_bar_left);
        tvTitle = findViewById(R.id.title_bar_title);
        tvRight = findViewById(R.id.title_bar_right_text);
        btnRight = findViewById(R.id.title_bar_right_button);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public ImageView getBtnRight() {
        // Every call makes the button visible, even when it is fetched only to be read.
        btnRight.setVisibility(VISIBLE);
        return btnRight;
    }

    public TextView getTvRight() {
        tvRight.setVisibility(VISIBLE);
        return tvRight;
    }

    public void setOnBtnLeftClickListener(View.OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
    }

    public void setOnBtnRightClickListener(View.OnClickListener listener) {
        // Goes through getBtnRight, which also shows the image button.
        getBtnRight().setOnClickListener(listener);
    }

    public void setOnBtnRightClickListener(String text, View.OnClickListener listener) {
        // Shows the text button with this label; the image button's visibility is left unchanged.
        getTvRight().setText(text);
        tvRight.setOnClickListener(listener);
    }
}
