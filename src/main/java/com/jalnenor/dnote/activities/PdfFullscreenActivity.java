/*
 * Shows a PDF file, whose path comes from the "path" intent extra, in a view where taps hide and
 * restore the action bar and the system bars. Hiding runs in two steps: the action bar goes at
 * once, and the immersive system UI flags follow UI_ANIMATION_DELAY ms later through mHideHandler.
 * Showing runs the steps in the opposite order. mVisible records which state the last call chose.
 * Each step cancels the pending step of the other kind, so a quick hide followed by a show cannot
 * let a stale step land.
 */
package com.jalnenor.dnote.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfFullscreenActivity extends AppCompatActivity {

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Gap in milliseconds between the action-bar step and the system-bar step of a hide or a show.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private PDFView pdfView;
    private View mContentView;
    /**
     * All delayed runnables go through this one handler, so removeCallbacks on it can cancel any
     * pending step.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {

            // Second step of a hide: hides the status and navigation bars in immersive mode, and
            // the layout flags keep the content sized as if the bars were absent.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private boolean mVisible;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {

            // Second step of a show: brings the action bar back after the system bars have been
            // restored.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of this window and shows it blank in the recent-apps
        // list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pdf_full_screen);

        mVisible = true;
        // Both fields refer to the same view: mContentView takes the click and the system UI
        // flags, and pdfView loads the document.
        mContentView = findViewById(R.id.pdfView);
        pdfView = findViewById(R.id.pdfView);

        String path = getIntent().getStringExtra("path");
        File file = new File(path);

        pdfView.fromFile(file).load();

        // Each tap on the PDF switches between the hidden and the shown state.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs 100 ms after creation finishes, so the viewer opens with its bars hidden.
        delayedHide(100);
    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    private void hide() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;

        // Drops any pending show step so that the action bar does not reappear after this hide.
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {

        // Only layout flags remain, so the bars come back while the content keeps its full-screen
        // layout and is not resized.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Restarts the countdown: any hide that is already pending is dropped, so only the delay of
     * the latest call counts.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
