/*
 * Customizes a JCVideoPlayerStandard view. It shows no Wi-Fi prompt, limits how often fullscreen
 * is left automatically, and shows the same controls when paused on normal, list and fullscreen
 * screens. Clicks on the start button are routed by the player's current state, and a MediaEvent
 * listener is told when playback starts from the normal or error state or when start is pressed
 * while preparing. On completion it resets saved progress to zero and restores orientation
 * settings, so the next play begins from the start.
 */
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

public class DnotePlayer extends JCVideoPlayerStandard implements JCUserActionStandard {

    /**
     * Static, so setListener on any player replaces the listener for all players.
     */
    private static MediaEvent mListener;

    public DnotePlayer(Context context) {
        super(context);

    }

    public DnotePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty override, so playback goes ahead without a Wi-Fi prompt.
     */
    @Override
    public void showWifiDialog() {
    }

    @Override
    public void autoQuitFullscreen() {
        // Acts at most once per 2000 ms, and only for the current player while it is playing in
        // fullscreen; a call 1500 ms after the last exit does nothing.
        if ((System.currentTimeMillis() - lastAutoFullscreenTime) > 2000
                && isCurrentJcvd()
                && currentState == CURRENT_STATE_PLAYING
                && currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            lastAutoFullscreenTime = System.currentTimeMillis();
            clearFullscreenLayout();
            backPress();
            // Both orientations are set to sensor after the exit, so the screen follows the device
            // both in and out of fullscreen from then on.
            JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        }
    }

    @Override
    public void changeUiToPauseShow() {
        // Normal, list and fullscreen all show the first three controls and hide the other four;
        // any other screen type leaves the controls as they are.
        switch (currentScreen) {
            case SCREEN_LAYOUT_NORMAL:
            case SCREEN_LAYOUT_LIST:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case SCREEN_WINDOW_FULLSCREEN:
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
                // An empty URL shows a toast and returns before super.onClick, so nothing else
                // handles that click.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each handled state reports its own event code. The code is chosen before
                // startVideo is called, which changes the state.
                if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
                    int event = currentState == CURRENT_STATE_ERROR ? ON_CLICK_START_ERROR : ON_CLICK_START_ICON;
                    startVideo();
                    onEvent(event);
                    if (mListener != null) {
                        mListener.playButtonPressed();
                    }
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    onEvent(ON_CLICK_PAUSE);
                    JCMediaManager.instance().mediaPlayer.pause();
                } else if (currentState == CURRENT_STATE_PLAYING) {
                    onEvent(ON_CLICK_RESUME);
                    JCMediaManager.instance().mediaPlayer.start();
                } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                    onEvent(ON_CLICK_START_AUTO_COMPLETE);
                    startVideo();
                } else if (currentState == CURRENT_STATE_PREPARING) {
                    // While preparing, only the listener is told; no event is reported and the
                    // state is left unchanged.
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
        Log.i(TAG, "onAutoCompletion  [" + this.hashCode() + "] ");
        onEvent(ON_AUTO_COMPLETE);
        dismissVolumeDialog();
        dismissProgressDialog();
        dismissBrightnessDialog();
        cancelProgressTimer();
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
        // Leaves fullscreen through backPress only when in fullscreen, with normal orientation set
        // to portrait first so the screen returns to portrait.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            backPress();
        }
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Saves progress 0 for this URL, so the next play of it starts from the beginning.
        JCUtils.saveProgress(getContext(), url, 0);

    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {

        // Only a resume click changes the UI here. Other types are ignored.
        switch (type) {
            // Does not call the superclass, so this switch is the only handling for events sent
            // here.
            case ON_CLICK_RESUME:
                changeUiToPauseShow();
                break;
        }
    }
}
