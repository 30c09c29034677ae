/*
 * Previews a recorded clip and lets the user re-edit it with FFmpeg jobs for background music,
 * playback speed, volume, cover frames and compression, then hands the result to ReleasexActivity.
 * Edits read one of two paths: mVideoPath, the base for speed variants, or mCurrPath, the file
 * being shown, which is also the input to the next job. Each job's callback updates these paths
 * and posts a code to handler, which runs on the main thread, hides the wait overlay and replays
 * mCurrPath. Progress percentages use the same handler as message codes 0 to 100, so they stay
 * below the status codes, which start at 1001. The first onPrepared starts cover-frame extraction,
 * tracked by loadCover, and the Next button compresses the clip before start opens the release
 * screen.
 */
package com.telmezo.ltoffice.ui.xrce;

import Jni.VideoUitls;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmezo.ltoffice.R;
import com.telmezo.ltoffice.helper.AvatarHelper;
import com.telmezo.ltoffice.helper.CutoutHelper;
import com.telmezo.ltoffice.helper.DialogHelper;
import com.telmezo.ltoffice.helper.ImageLoadHelper;
import com.telmezo.ltoffice.ui.base.BaseActivity;
import com.telmezo.ltoffice.ui.trill.MarqueTextView;
import com.telmezo.ltoffice.ui.trill.ReleasexActivity;
import com.telmezo.ltoffice.util.AsyncUtils;
import com.telmezo.ltoffice.util.DisplayUtil;
import com.telmezo.ltoffice.util.FastBlurUtil;
import com.telmezo.ltoffice.util.FileUtil;
import com.telmezo.ltoffice.util.RecorderUtils;
import com.telmezo.ltoffice.util.ToastUtil;
import com.telmezo.ltoffice.util.VideoCompressUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.OnJcvdListener;

import java.io.File;

public class PreviewxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Base file for speed changes; it changes only when a new background track is mixed in, so
     * speed variants are always built from the latest music version.
     */
    private String mVideoPath;
    /**
     * File currently played; compression, music and volume jobs read it, and start sends it to the
     * release screen.
     */
    private String mCurrPath;
    private String mCurrBgmName;
    private String mCurrBgmId;
    private JCVideoViewbyXuan mVideoView;
    private LinearLayout mWaitDialog;

    private Xpreprogressbar progressbar;//自定义进度条
    private MarqueTextView mTvBgmName;
    private TextView mTvLoding;
    private String mHitText;
    private RelativeLayout mRlTop, mRlBottom;
    private Xspeedbar mSpeedBar; //速度控制条
    private Xvolumebar mVolumeBar;//音量控制条
    private ImageView mAvatarImg; //头像
    private SelectMusicDialog mSelectDialog;//音乐选择弹窗
    private String mCurrBgmPath;
    private String mCoverPath;
    private ImageView iv_thumb;//显示封面
    private SelectCoverDialog coverDialog;//封面选择弹窗
    /**
     * Starts at 0; loadCover sets 1016 while frames are extracted, and the handler sets 1013 once
     * they are ready. onClick and onPrepared branch on these three values.
     */
    private int loadCover; // 加载封面状态
    /**
     * Cover picked in the cover dialog; start uses it in preference to extracted frames when it is
     * non-empty.
     */
    private String thumbPath; //用于显示的封面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CutoutHelper.setWindowOut(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewx);
        //初始化数据
        mVideoPath = getIntent().getStringExtra("file_path");
        mCurrBgmName = getIntent().getStringExtra("music_name");
        mCurrBgmId = getIntent().getStringExtra("music_id");
        mCurrPath = mVideoPath;
        //如果文件不存在，记录日志
        if (!new File(mVideoPath).exists()) {
            Log.e("PreviewLog", "onCreate: 视频文件不存在");
        }

        // The player, listeners and dialogs are built in init, and the close receiver is
        // registered here so that onDestroy can unregister it.
        Log.e("PreviewLog", "onCreate: " + mVideoPath);
        //初始化视图
        init();
        //注册关闭广播
        broadcast();
        setSwipeBackEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is resumed only from the paused state. onPrepared treats the same state as
        // having a current position, so the progress bar is restarted from that position instead
        // of from zero.
        if (mVideoView != null && mVideoView.mCurrState == JCVideoViewbyXuan.STATE_PAUSE) {
            //恢复视频
            if (FileUtil.isExist(mCurrPath)) {
                mVideoView.play(mCurrPath);
                progressbar.play(mVideoView.getCurrentProgress(), mVideoView.getDuration());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // While an edit or compression job shows the overlay, back presses are ignored, so the
        // screen stays open until the job's handler message hides it.
        if (mWaitDialog.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in broadcast, which onCreate always reaches.
        unregisterReceiver(closeReceiver);
        //释放视频
        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView.reset();
        }
    }

    private void broadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telmezo.ltoffice.action.colse_trill");
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * Any sender of the close action finishes this screen, regardless of the state of a running
     * job.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void init() {
        CutoutHelper.initCutoutHolderTop(this.getWindow(), findViewById(R.id.vCutoutHolder));
        mVideoView = findViewById(R.id.x_video);
        mWaitDialog = findViewById(R.id.ll_loding);
        mTvLoding = findViewById(R.id.tv_loading);
        mRlTop = findViewById(R.id.rl_control_top);
        mRlBottom = findViewById(R.id.rl_control_bottom);
        mSpeedBar = findViewById(R.id.bar_change);
        mTvBgmName = findViewById(R.id.tv_bgname);
        mVolumeBar = findViewById(R.id.bar_volume);
        iv_thumb = findViewById(R.id.iv_thumb);
        // Hidden until the cover dialog opens, when it previews the frame under selection over the
        // paused player.
        iv_thumb.setVisibility(View.GONE);
        progressbar = findViewById(R.id.xpb_pro);
        mVideoView.addOnJcvdListener(new OnJcvdListener() {
            @Override
            public void onPrepared() {
                long duration = mVideoView.getDuration();
                // After a resume from pause, the bar continues from the player's position; for a
                // freshly edited file the callers have reset the state to STATE_NORMAL, so the bar
                // restarts at zero.
                if (mVideoView.mCurrState == JCVideoViewbyXuan.STATE_PAUSE) {
                    progressbar.play(mVideoView.getCurrentProgress(), mVideoView.getDuration());
                } else {
                    progressbar.play(0, mVideoView.getDuration());
                }
                //第一次加载封面
                if (loadCover == 0) {
                    loadCover(mVideoView.mCurrUrl, duration);
                }
            }

            @Override
            public void onError() {


            }

            @Override
            public void onReset() {

            }

            @Override
            public void onCompletion() {
                // Clears the bar at the end of playback; onPause only stops the bar's timer, so
                // resuming can continue from the same position.
                progressbar.clear();
            }

            @Override
            public void onPause() {
                progressbar.cancelProgressTimer();

            }
        });
        //加载头像
        mAvatarImg = findViewById(R.id.iv_disc);
        AvatarHelper.getInstance().displayAvatar(coreManager.getSelf().getUserId(), mAvatarImg, true);
        //监听事件
        findViewById(R.id.ll_music).setOnClickListener(this);
        findViewById(R.id.ll_volume).setOnClickListener(this);
        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.ll_filter).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_next).setOnClickListener(this);
        // Registering a listener makes the overlay absorb taps, and onClick has no branch for it,
        // so the controls underneath can't be used while a job runs.
        mWaitDialog.setOnClickListener(this);
        //开始播放视频
        mVideoView.play(mVideoPath);
        //设置背景音名称
        mTvBgmName.setText(TextUtils.isEmpty(mCurrBgmName) ? getString(R.string.Original_Sound) : mCurrBgmName);
        //控制视频播放速度
        mSpeedBar.addOnChangeListener(value -> {
            // Maps the bar's value linearly: value 0 gives 0.5, value 2 gives 1.0 (the original
            // clip) and value 4 gives 1.5.
            float speed = 0.5f + 0.25f * value;
            Log.e("PreviewLog", "init: 选择速度" + speed);
            changeSpeed(speed);
        });
        //控制音量
        mVolumeBar.addOnChangeListener(value -> {
            // Centres the volume on 50: value 50 gives 0, value 100 gives 15 and value 0 gives
            // -15. The int cast truncates toward zero, so value 53 (0.9) also gives 0.
            int volume = (int) (3 * (value - 50) / 10f);
            Log.e("PreviewLog", "选择音量 Volume: " + volume);
            changeVolume(volume);
        });
        //背景音选择
        mSelectDialog = new SelectMusicDialog(this, info -> {
            // Picking the track that is already applied does nothing. A different track is mixed
            // into mCurrPath, so the new mix keeps any volume edit made earlier.
            if (!info.path.equals(mCurrBgmPath)) {
                mCurrBgmPath = info.path;
                mCurrBgmName = info.getName();
                // The scrolling label shows the track name three times with spaces between, while
                // mCurrBgmName stores it only once.
                mTvBgmName.setText(info.getName() + "  " + info.getName() + "   " + info.getName());
                changeMusic(mCurrBgmPath);
            }
        }, getToken(), getAppConfig().GET_MUSIC_LIST, getAppConfig().downloadUrl);

        //封面选择
        coverDialog = new SelectCoverDialog(this, new Xcoverbar.OnChangeListener() {
            @Override
            public void change(String curr) {
                //显示封面
                ImageLoadHelper.showImage(PreviewxActivity.this, curr, iv_thumb);
            }

            @Override
            public void confirm(String curr) {
                // Stored only at this point; change previews a frame without recording it, so
                // cancelling leaves the earlier choice in place.
                thumbPath = curr;
                Log.e("PreviewLog", "init: 选择封面" + curr);
                iv_thumb.setVisibility(View.GONE);
                mVideoView.play("");
            }

            @Override
            public void cancel() {
                iv_thumb.setVisibility(View.GONE);
                mVideoView.play("");
            }
        });
        // Both bars start hidden; the effect and volume buttons toggle them, and each button hides
        // the other bar first, so at most one bar is visible at a time.
        mVolumeBar.setVisibility(View.GONE);
        mSpeedBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_music://设置音乐  音乐名称
                //显示背景音选择窗
                mSelectDialog.show();
                break;
            case R.id.ll_effect://改变视频时长，设置视频播放速度
                //速度调整窗
                mVolumeBar.setVisibility(View.GONE);
                mSpeedBar.setVisibility(mSpeedBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_volume: // 设置音量  音量调节标记
                //音量调整窗
                mSpeedBar.setVisibility(View.GONE);
                mVolumeBar.setVisibility(mVolumeBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_cover:/*设置封面*/
                // The dialog opens only after the frames are ready. While extraction runs (1016) a
                // hint is shown, and in state 0 the tap does nothing.
                if (loadCover == 1013) {
                    //显示封面选择窗
                    coverDialog.show(mCoverPath);
                    // Playback pauses while the cover dialog is open; confirm and cancel hide the
                    // preview image again.
                    mVideoView.pause();
                    iv_thumb.setVisibility(View.VISIBLE);
                } else if (loadCover == 1016) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_load_cover));
                }
                break;
            case R.id.ll_filter:/*添加滤镜*/
                showToast(getString(R.string.tip_functional_development));
                break;
            case R.id.ll_back://退出当前界面
                finish();
                break;
            case R.id.ll_next:
                //压缩视频
                compressVideo();
                break;
        }
    }

    /**
     * Messages are handled on the main thread, so the background job callbacks touch views only
     * through these codes. The default branch sits between the case labels but still catches only
     * values with no label, which are the 0 to 100 progress codes, and shows them as "label N%".
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1001://背景音修改成功
                case 1005://速度修改成功
                case 1009://修改短视频音量成功
                    //修改成功后更新视频
                    showWaitDialog(false, "");
                    // Each edit callback resets the player state to STATE_NORMAL before posting
                    // its code, so onPrepared restarts the progress bar at zero for the new file.
                    // The volume edit is the exception: it resets the state only on success, so
                    // this replay follows that rule there too.
                    mVideoView.play(mCurrPath);
                    break;
                case 1002://背景音修改失败
                case 1006://速度修改失败
                case 1010:
                    showWaitDialog(false, "");
                    showToast(getString(R.string.edit_failed));
                    break;
                default://进度
                    mTvLoding.setText(mHitText + " " + message.what + "%");
                    break;
                case 1003://压缩成功
                    Log.e("PreviewLog", "压缩成功" + mCurrPath);
                    showWaitDialog(false, "");
                    start(mCurrPath);
                    break;
                case 1004://压缩失败
                    Log.e("PreviewLog", "压缩失败" + mCurrPath);
                    showWaitDialog(false, "");
                    showToast(getString(R.string.compre_failure));
                    // A failed compression still continues to the release screen with the
                    // uncompressed mCurrPath.
                    start(mCurrPath);
                    break;
                case 1013://获取封面成功
                    //继续完成第一次加载封面
                    if (loadCover == 1013) {
                        //显示封面选择窗
                        coverDialog.show(mCoverPath);
                        mVideoView.pause();
                        iv_thumb.setVisibility(View.VISIBLE);
                    }
                    loadCover = 1013;
                    break;
                case 1014:
                    // Hides the cover button so the user can't open the dialog.
                    findViewById(R.id.ll_cover).setVisibility(View.GONE);
                    break;
                case 1017://添加水印成功
                    Log.e("PreviewLog", "添加水印成功" + mCurrPath);
                    // Watermark success and failure both continue to start; failure sends the
                    // unmarked mCurrPath.
                    start(mCurrPath);
                    break;
                case 1018://添加水印失败
                    Log.e("PreviewLog", "添加水印失败" + mCurrPath);
                    start(mCurrPath);
                    break;
            }
            return false;
        }
    });

    /**
     * 获得指定文件的封面
     */
    private void loadCover(String inPath, long time) {

        // Set before the job starts, so a second onPrepared can't start another extraction and a
        // cover tap shows the loading hint.
        loadCover = 1016;
        int num = 8;
        String thumb = RecorderUtils.getThumb(inPath);
        String out = RecorderUtils.getThumbPath(inPath);
        // Asks for num frames across the clip; the duration goes to the command in seconds, so
        // 8000 ms becomes 8.0.
        String cmd = RecorderUtils.ffmpegFindThumbMultipleCmd(inPath, out, (float) time / 1000, num);
        EpEditor.execCmd(cmd, time, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // mCoverPath is the shared output pattern for all frames; start later formats it
                // with 1 to get the first frame.
                mCoverPath = out;
                // STATE_NORMAL makes the next onPrepared start the progress bar from zero.
                mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
                handler.sendEmptyMessage(1013);
                Log.e("PreviewLog", "FFmpeg_EpMedia:封面 获取成功" + out);
            }

            @Override
            public void onFailure() {
                Log.e("PreviewLog", "FFmpeg_EpMedia:封面 获取失败--->" + mVideoView.getDuration());
                // Fallback on a worker: MediaMetadataRetriever grabs the same number of frames
                // itself and saves each to its numbered path.
                AsyncUtils.doAsync(this, context -> {

                    MediaMetadataRetriever retriever;
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(inPath);
                    Bitmap bitmap = null;
                    for (int i = 0; i < num; i++) {
                        // Frame i is taken at duration/(num-i) milliseconds, turned into
                        // microseconds for getFrameAtTime. For an 8000 ms clip: i=0 gives 1000 ms,
                        // i=4 gives 2000 ms and i=7 gives the end at 8000 ms; the spacing is not
                        // even.
                        bitmap = retriever.getFrameAtTime(mVideoView.getDuration() / (num - i) * 1000);
                        FileUtil.saveFileByBitmap(bitmap, thumb, RecorderUtils.getThumbPath(inPath, i + 1));
                        // The retriever is released after the last iteration, once every frame has
                        // been saved.
                        if (i == num - 1) {
                            //释放资源
                            retriever.release();
                        }
                    }
                    mCoverPath = out;
                    mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;

                    handler.sendEmptyMessage(1013);
                    Log.e("PreviewLog", "FFmpeg_EpMedia:封面 获取成功" + out);
                });
            }

            @Override
            public void onProgress(float v) {
                Log.e("PreviewLog", "FFmpeg_EpMedia:封面中");
            }
        });

    }

    /**
     * 压缩短视频
     */
    private void compressVideo() {
        showWaitDialog(true, getString(R.string.compressed));
        // Compression writes to a new time-named file, so a failure leaves mCurrPath pointing at
        // the previous file.
        String out = RecorderUtils.getVideoFileByTime();
        String cmd = RecorderUtils.ffmpegComprerssCmd(mCurrPath, out);
        long duration = VideoUitls.getDuration(mCurrPath);
        VideoCompressUtil.exec(cmd, duration, new OnEditorListener() {
            @Override
            public void onSuccess() {


                mCurrPath = out;

                handler.sendEmptyMessage(1003);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1004);

            }

            @Override
            public void onProgress(float v) {
                int progress = Math.round(v * 100);
                // Reports stop below 100, so the overlay never shows 100% before the success code
                // closes it.
                if (progress < 100) {
                    handler.sendEmptyMessage(progress);
                }
                Log.e("PreviewLog", "onProgress: 压缩中" + progress);
            }
        });

    }

    /**
     * 替换背景音
     *
     * @param musicPath
     */
    private void changeMusic(final String musicPath) {
        showWaitDialog(true, getString(R.string.modified));
        // Music mixes are written to a new time-named file on each call, unlike speed variants,
        // which are cached.
        String outfilePath = RecorderUtils.getVideoFileByTime();
        EpEditor.music(mCurrPath, musicPath, outfilePath, 0, 1, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = outfilePath;
                // Also moving mVideoPath makes later speed changes start from the version with
                // music, not from the original recording.
                mVideoPath = mCurrPath;
                mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
                handler.sendEmptyMessage(1001);

            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1002);
            }

            @Override
            public void onProgress(float v) {
                int progress = Math.round(v * 100);
                // Clamped to 0..100 so that a progress value can never reach a status code.
                progress = Math.max(Math.min(progress, 100), 0);
                handler.sendEmptyMessage(progress);
            }
        });
    }


    /**
     * 改变播放速度
     *
     * @param speed
     */
    private void changeSpeed(float speed) {
        // Speed 1.0 needs no job: it switches back to the base file and posts the success code,
        // which replays it.
        if (speed == 1.0f) {
            mCurrPath = mVideoPath;
            mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
            handler.sendEmptyMessage(1005);
            return;
        }
        // The output name comes from the base path and the speed, so each speed is encoded at most
        // once. Returning to a speed that was used before plays the cached file without the wait
        // overlay.
        String outfilePath = RecorderUtils.changeFileNameBySpeed(mVideoPath, speed);
        File file = new File(outfilePath);
        // Set before the job finishes; on failure it is reset to mVideoPath, so the player never
        // points at a half-written file.
        mCurrPath = file.getAbsolutePath();
        if (file.exists()) {
            //如果已存在直接播放
            mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
            mVideoView.play(file.getAbsolutePath());
            return;
        }
        showWaitDialog(true, getString(R.string.modified));
        String path = file.getAbsolutePath();
        EpEditor.changePTS(mVideoPath, path, speed, EpEditor.PTS.ALL, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
                handler.sendEmptyMessage(1005);
            }

            @Override
            public void onFailure() {
                //如果修改失败，恢复原视频
                mCurrPath = mVideoPath;
                handler.sendEmptyMessage(1006);
            }

            @Override
            public void onProgress(float v) {
                int progress = Math.round(v * 100);
                // This job lets 100 through, unlike compression; the success code then replaces
                // the text.
                if (progress <= 100) {
                    handler.sendEmptyMessage(progress);
                }
            }
        });
    }

    /**
     * 改变播放音量
     */
    private void changeVolume(int volume) {
        showWaitDialog(true, getString(R.string.modified));
        // The player stops before re-encoding, and the 1009 or 1010 message decides what is shown
        // next.
        mVideoView.stop();
        // The output name comes from the current file, so each volume change builds on the
        // previous edited file. mVideoPath stays as it was, so a later speed change starts again
        // from the base file.
        String out = RecorderUtils.changeFileName(mCurrPath, "vol");
        String cmd = RecorderUtils.ffmpegVolumeCmd(mCurrPath, out, volume);
        // The job's duration comes from the input file, which the helper is given to work out
        // progress.
        long duration = VideoUitls.getDuration(mCurrPath);

        VideoCompressUtil.exec(cmd, duration, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = out;
                mVideoView.mCurrState = JCVideoViewbyXuan.STATE_NORMAL;
                handler.sendEmptyMessage(1009);
                Log.e("PreviewLog", "onProgress: 修改声音成功" + out);

            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1010);
                Log.e("PreviewLog", "onProgress: 修改声音失败");
            }

            @Override
            public void onProgress(float v) {
                int progress = Math.round(v * 100);
                progress = Math.max(Math.min(progress, 100), 0);
                handler.sendEmptyMessage(progress);
            }
        });
    }


    /**
     * 添加水印
     */
    private void appendWatermark(String path) {
        DialogHelper.showDefaulteMessageProgressDialog(mContext);
        // The output name comes from mVideoPath even though the input is path, so the base file
        // decides where the marked copy goes.
        String outfilePath = RecorderUtils.changeFileName(mVideoPath, "waterMark");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon);
        Bitmap bitmap = FastBlurUtil.drawableToBitmap(drawable);
        // Draws the app icon, saved to a file first, onto path using four dip values turned into
        // pixels for this screen's density.
        EpEditor.exec(
                new EpVideo(path)
                        .addDraw(new EpDraw(
                                FileUtil.getDesignationFilePath("app_logo", bitmap),
                                DisplayUtil.dip2px(mContext, 10),
                                DisplayUtil.dip2px(mContext, 10),
                                DisplayUtil.dip2px(mContext, 20),
                                DisplayUtil.dip2px(mContext, 20), false)),
                new EpEditor.OutputOption(outfilePath),
                new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // A separate progress dialog is used here, not the wait overlay, so it is
                        // dismissed in both callbacks before the handler continues.
                        DialogHelper.dismissProgressDialog();
                        mCurrPath = outfilePath;
                        handler.sendEmptyMessage(1017);
                    }

                    @Override
                    public void onFailure() {
                        DialogHelper.dismissProgressDialog();
                        handler.sendEmptyMessage(1018);
                    }

                    @Override
                    public void onProgress(float v) {
                    }
                });
    }

    /**
     * 选定视频修改完成，进入
     */
    private void start(String path) {
        //释放播放器
        mVideoView.stop();
        // The player is released before the next screen opens; getDuration is read after this
        // reset, so the length sent depends on what the player reports after a reset.
        mVideoView.reset();
        //获得视频的封面
        if (TextUtils.isEmpty(thumbPath)) {
            if (TextUtils.isEmpty(mCoverPath)) {
                thumbPath = RecorderUtils.saveThumbByStrote(path);
            } else {
                thumbPath = String.format(mCoverPath, 1);
            }
        }
        Intent intent = new Intent(this, ReleasexActivity.class);
        long duration = mVideoView.getDuration();
        intent.putExtra("video_path", path);
        intent.putExtra("video_length", duration);
        intent.putExtra("video_thumb", thumbPath);
        // music_id is added only when a non-empty id came in with the launch intent; picking a
        // track here does not change mCurrBgmId.
        if (!TextUtils.isEmpty(mCurrBgmId)) {
            intent.putExtra("music_id", mCurrBgmId);
        }
        startActivity(intent);
        // Finishing here means back from the release screen does not return to this preview.
        finish();
    }


    public void showWaitDialog(boolean isShow, String hit) {
        // Hidden with INVISIBLE, not GONE, so the layout keeps the overlay's space between jobs.
        mWaitDialog.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (isShow) {
            // Stores the label that the handler's progress branch puts in front of each
            // percentage, for example "label 42%".
            mHitText = hit;
            mTvLoding.setText(mHitText + " 0%");
        } else {
            mTvLoding.setText("");
        }
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }


}
