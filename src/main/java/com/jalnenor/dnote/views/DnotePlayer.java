package com.jalnenor.dnote.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.api.MediaEvent;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Player that reports start-button presses to a shared MediaEvent listener.
 */
public class DnotePlayer extends JCVideoPlayerStandard implements JCUserActionStandard {

    /**
     * Static, so setListener on any instance replaces it for all players.
     */
    private static MediaEvent mListener;

    public DnotePlayer(Context context) {
        super(context);

    }

    public DnotePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty so the base class shows no dialog here.
     */
    @Override
    public void showWifiDialog() {
    }

    @Override
    public void autoQuitFullscreen() {
        // Runs at most once every 2000 ms. The timestamp is set before leaving fullscreen, so a
        // repeat call inside that window does nothing.
        if ((System.currentTimeMillis() - lastAutoFullscreenTime) > 2000
                && isCurrentJcvd()
                && currentState == 2
                && currentScreen == 2) {
            lastAutoFullscreenTime = System.currentTimeMillis();
            clearFullscreenLayout();
            backPress();
            // These orientation fields are static and affect every player after this call.
            JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        }
    }

    @Override
    public void changeUiToPauseShow() {
        // Both screen groups show the same controls. updateStartImage then refreshes the start
        // icon for the current state.
        switch (currentScreen) {
            case 0:
            case 1:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case 2:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void setListener(MediaEvent mediaEvent) {
        mListener = mediaEvent;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            try {
                // Without a url the click ends here, and super.onClick is not reached.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each handled state reports its own event code. State 0 reports 0 and state 7
                // reports 1, because the code is chosen before startVideo is called.
                if (currentState == 0 || currentState == 7) {
                    int event = currentState == 7 ? 1 : 0;
                    startVideo();
                    onEvent(event);
                    if (mListener != null) {
                        mListener.playButtonPressed();
                    }
                } else if (currentState == 5) {
                    onEvent(3);
                    JCMediaManager.instance().mediaPlayer.pause();
                } else if (currentState == 2) {
                    onEvent(4);
                    JCMediaManager.instance().mediaPlayer.start();
                } else if (currentState == 6) {
                    onEvent(2);
                    startVideo();
                } else if (currentState == 1) {
                    if (mListener != null) {
                        mListener.playButtonPressed();
                    }
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onClick(v);
    }

    @Override
    public void onAutoCompletion() {

        Runtime.getRuntime().gc();
        Log.i("JieCaoVideoPlayer", "onAutoCompletion  [" + this.hashCode() + "] ");
        onEvent(6);
        dismissVolumeDialog();
        dismissProgressDialog();
        dismissBrightnessDialog();
        cancelProgressTimer();
        // The UI state is set before any fullscreen exit, so the exited view keeps that state.
        setUiWitStateAndScreen(6);
        if (currentScreen == 2) {
            // Set before backPress so leaving fullscreen lands in portrait.
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            backPress();
        }
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Stores position 0 for this url, so the next play starts from the beginning.
        JCUtils.saveProgress(getContext(), url, 0);

    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {

        // Only type 4 changes the UI here. Other types are ignored.
        switch (type) {
            case 4:
                changeUiToPauseShow();
                break;
        }
    }
}
