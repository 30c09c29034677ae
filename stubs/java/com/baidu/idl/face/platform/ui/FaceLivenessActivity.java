/*
 * Stand-in for the Baidu face-liveness SDK's screen (a camera device SDK, not served, not rebuilt):
 * a plain screen with the members the app uses. The SDK's detection would call
 * onLivenessCompletion with each state and the captured images (maps keyed "..._..._score");
 * nothing here detects faces, so a run or test calls that hook as the SDK would.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    /** True once every liveness action has been completed. */
    protected boolean mIsCompletion;
    /** Covers the camera preview. */
    protected View mViewBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.BLACK);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg);
        setContentView(root);
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }
}
