/*
 * Pages a note and its lecture videos. When showNotes is 0 there is a single page, the lecture
 * list; otherwise page 0 shows the note bytes and page 1 shows the lecture list. getItem and
 * getCount both branch on the same showNotes value, so the two must change together.
 */
package com.jalnenor.dnote.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnenor.dnote.fragment.LectureView;
import com.jalnenor.dnote.fragment.NoteView;

import java.util.ArrayList;
import java.util.List;

public class NoteViewPagerAdapter extends FragmentPagerAdapter {

    byte[] note;
    List<String> fileList=new ArrayList<>();
    /**
     * Only 0 is special: any other value, positive or negative, shows both pages.
     */
    int showNotes;
    String videoMode;

    public NoteViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public NoteViewPagerAdapter(FragmentManager fm, byte[] note, List<String> fileList,int showNotes, String videoMode) {
        super(fm);

        this.note=note;
        this.fileList=fileList;
        this.showNotes=showNotes;
        this.videoMode=videoMode;
    }

    @Override
    public Fragment getItem(int position) {

        // notes hidden: only the lecture page is shown
        if(showNotes==0){
            // With notes hidden, the lecture is returned for every position, and getCount limits
            // positions to 0.
            return LectureView.newInstance(fileList,videoMode);
        }
        switch(position){

            case 0 :
                return NoteView.newInstance(note);
            case 1 :
                    return LectureView.newInstance(fileList,videoMode);
            default : return null;
        }
    }

    @Override
    public int getCount() {
        // Must agree with getItem: one page here matches the early return there, and two pages
        // match cases 0 and 1.
        if(showNotes==0)
            return 1;
        return 2;

    }
}
