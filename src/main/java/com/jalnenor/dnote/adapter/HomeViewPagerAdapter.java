package com.jalnenor.dnote.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnenor.dnote.fragment.AboutUs;
import com.jalnenor.dnote.fragment.HomeClockFragment;
import com.jalnenor.dnote.fragment.SubjectFragment;
import com.jalnenor.dnote.model.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the clock, one page per subject, then about us. FragmentStatePagerAdapter may drop
 * off-screen pages and call getItem again, so each call builds a new fragment.
 */
public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    List<String> list=new ArrayList<>();
    List<Subject> subjectList=new ArrayList<>();

    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public HomeViewPagerAdapter(FragmentManager fm, List<String> list,List<Subject> subjectList) {
        super(fm);
        this.list=list;
        this.subjectList=subjectList;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0 :
                return new HomeClockFragment();
            default:
                // The page after the last subject is about us.
                if(position>list.size()){
                    return new AboutUs();
                }
                // Page n reads index n-1 of both lists.
                return SubjectFragment.newInstance(list.get(position-1), subjectList.get(position-1).getModulesList());
        }
    }


    @Override
    public int getCount() {
        // An empty list leaves only the clock page; n subjects give n+2 pages.
        if(!list.isEmpty()){
           return list.size()+2;
       }
        return 1;
    }
}
