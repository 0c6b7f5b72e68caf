/*
 * Plays a video inside a pop-up after decrypting it. onCreateView finds the player and the loading
 * views, then starts DecryptPopUp. That task runs Decryption on a background thread and, back on
 * the main thread, hides the loading views and hands the file to the player.
 * onConfigurationChanged enters or leaves fullscreen as the device turns. The view fields must be
 * set before the task starts, because onPostExecute uses them.
 */
package com.jalnenor.dnote.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Decryption;
import com.jalnenor.dnote.views.DnotePlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

public class VideoPopUp extends Fragment {
    // argument key for the name of the video file to play
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    DnotePlayer dnotePlayer;
    TextView loading;
    ProgressBar progressLoading;
    ImageView imageLoading;

    public static VideoPopUp newInstance(String param1) {
        VideoPopUp videoPopUp = new VideoPopUp();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        videoPopUp.setArguments(bundle);

        return videoPopUp;
    }

    /**
     * An inner class, so it reads mParam1 and the view fields of the enclosing fragment.
     */
    class DecryptPopUp extends AsyncTask<Void, Void, Void> {
        // Taken when the task is made: the user may leave before the background step starts.
        Context context = getContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Decryption decryption = new Decryption(context);
            // The background thread does the decryption, which keeps the main thread free while
            // the loading views are on screen.
            decryption.decrypt(mParam1, false, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The user left the pop-up before decryption finished, so there is no player to set up.
            if (getContext() == null) {
                return;
            }
            // Hides the text, the thumbnail and the spinner, leaving the player visible.
            loading.setVisibility(View.GONE);
            imageLoading.setVisibility(View.GONE);
            progressLoading.setVisibility(View.GONE);
            Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.thumb);
            dnotePlayer.thumbImageView.setImageBitmap(thumb);
            // The player gets the file of the same name in the app's files directory, so an
            // argument of "v1.mp4" becomes <filesDir>/v1.mp4. The title is empty.
            dnotePlayer.setUp(getContext().getFilesDir()  + "/" + mParam1, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_pop_up, container, false);

        dnotePlayer = view.findViewById(R.id.playerPopUp);
        loading = view.findViewById(R.id.loadingText);
        progressLoading = view.findViewById(R.id.loadingBar);
        imageLoading = view.findViewById(R.id.loadingThumb);

        // Started only after all four views are found above, because onPostExecute touches each of
        // them.
        DecryptPopUp decryption = new DecryptPopUp();
        decryption.execute();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        int orientation = configuration.orientation;
        // The library tracks the player that is current right now, which may be null, so both
        // branches check for null before using it.
        DnotePlayer player = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();
        // In landscape the current player goes fullscreen; any other orientation leaves
        // fullscreen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player != null) {
                player.startWindowFullscreen();
            }
        } else {
            if (player != null) {
                // The activity and both static orientation settings of JCVideoPlayer are set to
                // follow the sensor. Because those settings are static, they apply to every player
                // in the process, not only this one.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                player.autoQuitFullscreen();
            }
        }
        super.onConfigurationChanged(configuration);
    }

}
