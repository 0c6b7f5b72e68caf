/*
 * Shows marks grouped by term in an ExpandableListView. Each group is a term string from
 * termMarksList, and its children are the Marks list stored under that string in marksList. Every
 * group and child call resolves the term by position and then looks it up in the map, so the list
 * and the map's keys have to match. Group rows show an add or remove icon for the collapsed or
 * expanded state, and child rows show the subject, the maximum marks and the given marks.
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
import com.jalnenor.dnote.model.Marks;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MarksExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * The position of a term in this list is its group position, and the term string is its key in
     * marksList.
     */
    private List<String> termMarksList;
    private HashMap<String, List<Marks>> marksList;
    private Context context;

    public MarksExpandableAdapter(List<String> termMarksList, HashMap<String, List<Marks>> marksList, Context context) {
        this.termMarksList=termMarksList;
        this.marksList=marksList;
        this.context=context;
    }

    @Override
    public int getGroupCount() {
        return this.termMarksList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A term with no entry in marksList gives null here and fails with a NullPointerException
        // on size.
        return this.marksList.get(this.termMarksList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.termMarksList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.marksList.get(this.termMarksList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids equal positions, so the first subject of every term has id 0, and hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        // A fresh row is inflated only when the list has none to recycle; a recycled row keeps its
        // old views and gets new content below.
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater !=null)
                convertView=layoutInflater.inflate(R.layout.student_marks_parent,parent,false);
        }

        ImageView indicator=convertView.findViewById(R.id.imgExpIndicatorMarks);
        // The icon is set on every call because a recycled row may carry the other state's icon.
        if(!isExpanded)
            indicator.setBackgroundResource(R.drawable.ic_add_black);
        else
            indicator.setBackgroundResource(R.drawable.ic_remove_black);
        TextView txtParent=Objects.requireNonNull(convertView).findViewById(R.id.tvMarksParent);
        txtParent.setText(groupName);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Marks marks=(Marks) getChild(groupPosition,childPosition);
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, layout_ attributes on the child layout's root element are dropped,
            // whereas the group row passes parent with attachToRoot false.
            convertView=layoutInflater.inflate(R.layout.student_marks_child,null);
        }

        TextView textViewSubject=convertView.findViewById(R.id.tvMarks);
        TextView textViewMaxMarks=convertView.findViewById(R.id.tvMaxMarks);
        TextView textViewGivenMarks=convertView.findViewById(R.id.tvGivenMarks);
        textViewSubject.setText(marks.getSubject());
        // The maximum and the given marks are passed to setText exactly as the Marks getters
        // return them.
        textViewMaxMarks.setText(marks.getMax_marks());
        textViewGivenMarks.setText(marks.getMarks());
        convertView.setBackgroundResource(R.drawable.line);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Mark rows are not selectable, so the list does not deliver clicks on them.
        return false;
    }

}
