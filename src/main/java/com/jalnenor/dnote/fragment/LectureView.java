/*
 * Shows a list of lectures for one subject in a RecyclerView and keeps the shared JC video player
 * in step with page visibility and screen orientation. newInstance packs the lecture list and
 * subject into arguments, onCreate unpacks them, and onCreateView hands them to the lecture
 * adapter. setUserVisibleHint picks up the current DnotePlayer and registers this fragment for its
 * user actions and media events. It also pauses the player when the page is hidden, unless the
 * user had already paused it. onConfigurationChanged and playButtonPressed then enter fullscreen
 * in landscape or leave it in portrait, resetting the static JCVideoPlayer orientations to follow
 * the sensor.
 */
package com.jalnenor.dnote.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.Note;
import com.jalnenor.dnote.adapter.LectureRecyclerAdapter;
import com.jalnenor.dnote.api.MediaEvent;
import com.jalnenor.dnote.views.DnotePlayer;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.io.Serializable;
import java.util.List;

public class LectureView extends Fragment implements JCUserAction, MediaEvent
{
    /**
     * Argument keys: param1 holds the lecture list and param2 the subject name.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private List<String> mParam1;
    private String mParam2;

    DnotePlayer playerStandard;
    /**
     * Set by setUserVisibleHint; rotation only changes fullscreen while this page is visible.
     */
    boolean isVisible = false;
    /**
     * True after the user taps pause and false after resume, as tracked by onEvent, so hiding the
     * page skips pausing an already paused video.
     */
    boolean isPaused=false;

    public static LectureView newInstance(List<String> lectureList, String subject)
    {
        LectureView fragment = new LectureView();
        Bundle args = new Bundle();
        // The list must be Serializable, for example an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable(ARG_PARAM1, (Serializable) lectureList);
        args.putString(ARG_PARAM2, subject);
        fragment.setArguments(args);
        return fragment;
    }

    public LectureView()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = (List<String>) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lecture_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.lectureRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new LectureRecyclerAdapter(mParam1, getContext(), mParam2));

        // playerStandard is only assigned in setUserVisibleHint, so it is still null if that hint
        // has not arrived.
        if (playerStandard != null)
            playerStandard.setListener(this);
        DnotePlayer dnotePlayer = new DnotePlayer(getContext());
        dnotePlayer.setListener(this);

        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        // Note.onBackPressed makes this skip exactly one configuration change and then clears the
        // flag. Fullscreen is left unchanged on that pass.
        if (!Note.onBackPressed)
        {
            int orientation = newConfig.orientation;
            // The cast requires the current player to be a DnotePlayer; the null checks below
            // cover the case where there is none.
            DnotePlayer dnotePlayer = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if (isVisible&&dnotePlayer != null)
                    dnotePlayer.startWindowFullscreen();

            }
            else
            {
                if (isVisible&&dnotePlayer != null)
                {
                    // In portrait the activity and both static library orientations are set to
                    // follow the sensor before fullscreen is left.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                    JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                    dnotePlayer.autoQuitFullscreen();
                }
            }
        }
        else
            Note.onBackPressed = false;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause()
    {
        // These are static library fields, so resetting them here keeps values set for this player
        // from carrying over to other screens.
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        super.onPause();
    }



    /**
     * Called when this page gains or loses visibility; exceptions, such as a cast failure, are
     * printed and ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        try {
            playerStandard = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();

            JCVideoPlayer.setJcUserAction(this);

            // Pauses the shared media player directly, then updates the player's state and start
            // icon so the view matches the paused playback.
            if (!isVisibleToUser && !this.isPaused && playerStandard != null) {

                JCMediaManager.instance().mediaPlayer.pause();
                playerStandard.currentState = JCVideoPlayer.CURRENT_STATE_PAUSE;
                playerStandard.updateStartImage();
            }

            if (playerStandard != null)
                playerStandard.setListener(this);

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Only pause and resume clicks are tracked; every other action type leaves isPaused unchanged.
     */
    @Override
    public void onEvent(int type, String url, int screen, Object... objects)
    {

     switch (type){
         case ON_CLICK_PAUSE:isPaused=true;
         break;
         case ON_CLICK_RESUME:isPaused=false;
     }

    }

    /**
     * Same landscape and portrait handling as onConfigurationChanged, based on the current
     * orientation but without checking isVisible.
     */
    @Override
    public void playButtonPressed()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            DnotePlayer dnotePlayer = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();
            if (dnotePlayer != null)
                dnotePlayer.startWindowFullscreen();
        }    else
        {
            DnotePlayer dnotePlayer = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();
            if (dnotePlayer != null)
            {
                JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                dnotePlayer.autoQuitFullscreen();
            }
        }

    }

    @Override
    public void resumeButtonPressed()
    {
    }


    @Override
    public void onResume()
    {
        // Lets the activity rotate with the sensor again each time this fragment resumes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onResume();
    }



}
