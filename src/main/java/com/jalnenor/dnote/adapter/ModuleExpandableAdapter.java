/*
 * Shows subjects as colored group rows with module parts beneath them. Each group name in
 * listHeader keys its List of Part in childMap. Both the group view and the child view choose a
 * gradient from the same group name, so a subject's parts share its color. The two LinearLayout
 * fields are overwritten on every bind and only refer to the row bound most recently. Child rows
 * are selectable, unlike the group rows' content, so part clicks reach the list.
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.Part;

import java.util.HashMap;
import java.util.List;

public class ModuleExpandableAdapter extends BaseExpandableListAdapter {


    List<String> listHeader;
    /**
     * Each key is a group name from listHeader, and its list gives that group's parts in display
     * order.
     */
    HashMap<String, List<Part>> childMap;
    Context context;
    /**
     * Shared across binds: after any getGroupView call this refers to the background of the group
     * row just bound, not to a particular group.
     */
    LinearLayout linearLayoutParent;
    LinearLayout linearLayoutChild;

    public ModuleExpandableAdapter(List<String> listHeader, HashMap<String, List<Part>> childMap, Context context) {
       this.listHeader=listHeader;
        this.childMap=childMap;
       this.context=context;
    }

    @Override
    public int getGroupCount() {
        return this.listHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group name that is not a key here gives null and a NullPointerException on size.
        return this.childMap.get(this.listHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childMap.get(this.listHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 per group, so they are unique only inside a group, and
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
        // A null convertView means no recycled row is available, so a new group row is inflated
        // inside parent without attaching it.
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater !=null)
                convertView=layoutInflater.inflate(R.layout.module_parent_new,parent,false);
        }
        linearLayoutParent=convertView.findViewById(R.id.moduleParentBg);
        TextView txtParent=convertView.findViewById(R.id.expandableParent);
        ImageView imgIndicator=convertView.findViewById(R.id.expIndicator);
        ImageView subjectIcon=convertView.findViewById(R.id.subjectIcon);
        // The down arrow is always set first and replaced by the up arrow only when the group is
        // expanded, so a recycled row never keeps the arrow from its previous group.
        imgIndicator.setBackgroundResource(R.drawable.arrow_down);

        // Matching is exact and case-sensitive, so "Chemistry" or "CHEMISTRY " falls through to
        // the science icon and blue gradient.
        if ((groupName).equals("CHEMISTRY")) {
            subjectIcon.setImageResource(R.drawable.chemistry);
            linearLayoutParent.setBackgroundResource(R.drawable.grad_red);
        } else if ((groupName).equals("PHYSICS")) {
            subjectIcon.setImageResource(R.drawable.physics);
            linearLayoutParent.setBackgroundResource(R.drawable.grad_violet);
        } else if ((groupName).equals("BIOLOGY")) {
            subjectIcon.setImageResource(R.drawable.biology);
            linearLayoutParent.setBackgroundResource(R.drawable.grad_green);
        } else if ((groupName).equals("MATHEMATICS")) {
            subjectIcon.setImageResource(R.drawable.mathematics);
            linearLayoutParent.setBackgroundResource(R.drawable.grad_orange);
        }
        else {
            subjectIcon.setImageResource(R.drawable.science);
            linearLayoutParent.setBackgroundResource(R.drawable.grad_blue);
        }
        txtParent.setText(groupName);
        if(isExpanded)
            imgIndicator.setBackgroundResource(R.drawable.arrow_up);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The group name is read again here so the part row can take the same gradient as its
        // subject's group row.
        String groupName = (String)getGroup(groupPosition);
        Part part=(Part) getChild(groupPosition,childPosition);
        // Each JAS in the part name stands for a double quote, e.g. aJASb appears as a"b.
        String partName=part.getPartName().replace("JAS","\"");
        if(convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(layoutInflater !=null)
                convertView=layoutInflater.inflate(R.layout.module_child_new,parent,false);
        }
        // Like linearLayoutParent, this field only holds the background of the latest child row
        // bound.
        linearLayoutChild=convertView.findViewById(R.id.moduleChildeBg);
        // This chain must stay in step with the one in getGroupView, or parts will stop matching
        // their group's color.
        if ((groupName).equals("CHEMISTRY")) {
            linearLayoutChild.setBackgroundResource(R.drawable.grad_red);
        } else if ((groupName).equals("PHYSICS")) {
            linearLayoutChild.setBackgroundResource(R.drawable.grad_violet);
        } else if ((groupName).equals("BIOLOGY")) {
            linearLayoutChild.setBackgroundResource(R.drawable.grad_green);
        } else if ((groupName).equals("MATHEMATICS")) {
            linearLayoutChild.setBackgroundResource(R.drawable.grad_orange);
        }
        else {
            linearLayoutChild.setBackgroundResource(R.drawable.grad_blue);
        }
        TextView txtChild=convertView.findViewById(R.id.expandableChildNew);
        txtChild.setText(partName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Parts are selectable, so the list delivers their clicks to a child click listener.
        return true;
    }

}
