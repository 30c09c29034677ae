/*
 * Plays one file at a time on a single MediaPlayer drawn into a TextureView that fills the view.
 * play starts asynchronous preparation, and playback begins by itself once the file is prepared.
 * Every registered listener hears of prepared, pause, completion, error and reset. The surface may
 * arrive before or after a file is set, and whichever comes second attaches it.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A video view on MediaPlayer: play a path, pause, resume ("" or the paused path), stop. */
public class JCVideoViewbyXuan extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** STATE_PAUSE means paused with a position to go on from. */
    public int mCurrState = STATE_NORMAL;
    public String mCurrUrl = "";
    private final List<OnJcvdListener> listeners = new ArrayList<>();
    private final MediaPlayer player = new MediaPlayer();
    private Surface surface;
    private long duration;
    /**
     * Set only in the prepared callback and cleared by each new play, stop and reset. It guards
     * the MediaPlayer calls that are valid only once a file is prepared.
     */
    private boolean prepared;

    public JCVideoViewbyXuan(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setOnCompletionListener(mp -> {
            mCurrState = STATE_COMPLETE;
            for (OnJcvdListener l : listeners) l.onCompletion();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            mCurrState = STATE_ERROR;
            for (OnJcvdListener l : listeners) l.onError();
            return true;
        });
    }

    public void addOnJcvdListener(OnJcvdListener listener) {
        listeners.add(listener);
    }

    /** Plays the file; "" (or the paused file) goes on from where it was paused. */
    public void play(String path) {
        // Resuming needs a prepared player that is not already playing; otherwise the call does
        // nothing, for example an empty path while a file is still preparing.
        if (path.isEmpty() || (mCurrState == STATE_PAUSE && path.equals(mCurrUrl))) {
            if (prepared && !player.isPlaying()) {
                player.start();
                mCurrState = STATE_PLAYING;
            }
            return;
        }
        try {
            prepared = false;
            player.reset();
            player.setDataSource(path);
            mCurrUrl = path;
            // If the surface already exists it is attached now; otherwise
            // onSurfaceTextureAvailable attaches it once the view is laid out.
            if (surface != null) player.setSurface(surface);
            // A new prepared listener is set for each file. Listeners hear onPrepared before
            // playback starts, and the duration is kept in ms for getDuration.
            player.setOnPreparedListener(mp -> {
                duration = mp.getDuration();
                prepared = true;
                for (OnJcvdListener l : listeners) l.onPrepared();
                mp.start();
                mCurrState = STATE_PLAYING;
            });
            mCurrState = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            mCurrState = STATE_ERROR;
            for (OnJcvdListener l : listeners) l.onError();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            mCurrState = STATE_PAUSE;
            for (OnJcvdListener l : listeners) l.onPause();
        }
    }

    public void stop() {
        // After stop, play must be given a path again: prepared is cleared, and resuming requires
        // it.
        if (prepared) player.stop();
        prepared = false;
        mCurrState = STATE_NORMAL;
    }

    public void reset() {
        prepared = false;
        player.reset();
        mCurrState = STATE_NORMAL;
        for (OnJcvdListener l : listeners) l.onReset();
    }

    /** The length in ms of the last file prepared (kept after stop and reset). */
    public long getDuration() {
        return duration;
    }

    /** The position in ms. */
    public long getCurrentProgress() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        surface = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
