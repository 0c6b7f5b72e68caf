/*
 * Feeds an ExpandableListView with one group row per year string and one child row per
 * MonthAttendance filed under that year in the map. Every group and child lookup goes through
 * attendanceYearList and then into monthList, so each year in the list must be a key of the map.
 * Row views are inflated once and then reused through convertView, with every field rewritten on
 * each bind. Ids are plain positions.
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.MonthAttendance;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AttendanceExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Sets the group order; each entry is also the key used to fetch that group's months from
     * monthList.
     */
    private List<String> attendanceYearList;
    private HashMap<String, List<MonthAttendance>> monthList;
    private Context context;

    public AttendanceExpandableAdapter(List<String> attendanceYearList, HashMap<String, List<MonthAttendance>> monthList, Context context) {
        this.attendanceYearList=attendanceYearList;
        this.monthList=monthList;
        this.context=context;
    }



    @Override
    public int getGroupCount() {
        return this.attendanceYearList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A year missing from the map makes get return null, and size then throws a
        // NullPointerException.
        return this.monthList.get(this.attendanceYearList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.attendanceYearList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.monthList.get(this.attendanceYearList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group, and
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String groupName = (String) getGroup(groupPosition);
        // convertView is null only when the list has no recycled row to offer; otherwise the old
        // row is rebound as is.
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater !=null)
                convertView=layoutInflater.inflate(R.layout.student_attendance_parent,parent,false);
        }
        ImageView indicator=convertView.findViewById(R.id.imgExpIndicator);
        // Both branches set the icon, because a recycled row may still show the other icon from
        // the group it last displayed.
        if(!isExpanded)
            indicator.setBackgroundResource(R.drawable.ic_add_black);
        else
            indicator.setBackgroundResource(R.drawable.ic_remove_black);
        TextView txtParent=Objects.requireNonNull(convertView).findViewById(R.id.tvAttendanceParent);
        txtParent.setText(groupName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final MonthAttendance monthAttendance=(MonthAttendance) getChild(groupPosition,childPosition);
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Unlike the group row, this passes no parent, so the layout_ attributes on the child
            // layout's root are not applied.
            convertView=layoutInflater.inflate(R.layout.student_attendance_child,null);
        }

        TextView textViewMonth = convertView.findViewById(R.id.tvMonth);
        TextView txtPresent=convertView.findViewById(R.id.tvPresent);
        TextView txtAbsent=convertView.findViewById(R.id.tvAbsent);
        textViewMonth.setText(monthAttendance.getMonth());
        txtPresent.setText(monthAttendance.getPresent());
        txtAbsent.setText(monthAttendance.getAbsent());
        convertView.setBackgroundResource(R.drawable.line);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes the list treat month rows as disabled, so taps on them are not
        // delivered as child clicks.
        return false;
    }

}
