package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnStateChangeListener;

/**
 * Stand-in for the video view library (a renderer, which is not rebuilt): it renders nothing, but
 * keeps the URI it is given, reports it prepared, and keeps the playing state and the position
 * that its callers read and set. A live stream has no duration (0) and never completes.
 */
public class EMVideoView extends RelativeLayout {
    /** The player states reported to the state listener. */
    private static final int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_READY = 4;

    /** Whether it releases itself when detached. */
    public boolean releaseOnDetachFromWindow;

    private Uri uri;
    private OnPreparedListener preparedListener;
    private OnStateChangeListener stateListener;
    private boolean playing;
    private long position;
    private long playingSince;

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        position = 0;
        playing = false;
        report(STATE_PREPARING);
        post(() -> {
            report(STATE_READY);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    /** Whether it plays. */
    public boolean isPlaying() {
        return playing;
    }

    /** Starts. */
    public void start() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            report(STATE_READY);
        }
    }

    /** Pauses. */
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            report(STATE_READY);
        }
    }

    /** Stops. */
    public void stopPlayback() {
        pause();
        report(STATE_IDLE);
    }

    /** Releases the player. */
    public void release() {
        stopPlayback();
        uri = null;
    }

    /** Suspends the player after an error; it plays again once given a URI. */
    public void suspend() {
        playing = false;
    }

    /** Seeks to the position in milliseconds. */
    public void seekTo(int milliseconds) {
        position = milliseconds;
        playingSince = SystemClock.uptimeMillis();
    }

    /** Plays again from the start. */
    public void restart() {
        seekTo(0);
        start();
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return (int) (playing ? position + SystemClock.uptimeMillis() - playingSince : position);
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** A live stream never completes. */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    /** Nothing is decoded, so nothing fails. */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnStateChangeListner(OnStateChangeListener listener) {
        stateListener = listener;
    }

    private void report(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(playing, state);
        }
    }
}
