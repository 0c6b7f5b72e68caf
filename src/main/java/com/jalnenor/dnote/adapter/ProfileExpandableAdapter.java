/*
 * Feeds an ExpandableListView with profile sections. Each group is a heading string from
 * profileList, and its children are the Profile key/value pairs that detailsMap holds under that
 * same string. Group rows show a plus or minus indicator according to their expanded state. Child
 * rows show key and value over a divider background and cannot be selected. Group and child ids
 * are simply their positions, and hasStableIds returns false.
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
import com.jalnenor.dnote.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class ProfileExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The constructor replaces these initial empty collections with the caller's own list and map,
     * without copying them.
     */
    private List<String> profileList = new ArrayList<>();
    private HashMap<String, List<Profile>> detailsMap = new LinkedHashMap<>();
    private Context context;

    public ProfileExpandableAdapter(Context context, List<String> profileList, HashMap<String, List<Profile>> detailsMap) {
        this.context = context;
        this.profileList = profileList;
        this.detailsMap = detailsMap;
    }

    @Override
    public int getGroupCount() {
        return this.profileList.size();
    }

    /**
     * Every heading in profileList needs an entry in detailsMap; a missing key makes get return
     * null, and size then throws NullPointerException.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.detailsMap.get(this.profileList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.profileList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.detailsMap.get(profileList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled convertView is reused as is, and only an absent one is inflated. requireNonNull
     * throws if no inflater could be obtained.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String parentName = (String) getGroup(groupPosition);
        LayoutInflater li;

        if (convertView == null) {
            li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (li != null) convertView = li.inflate(R.layout.student_profile_parent, parent, false);
        }
        ImageView image = Objects.requireNonNull(convertView).findViewById(R.id.imgExpIndicatorProfile);

        // The add icon marks a collapsed group and the remove icon an expanded one, and this is
        // refreshed on every call.
        if (!isExpanded) {
            image.setBackgroundResource(R.drawable.ic_add_black);
        } else {
            image.setBackgroundResource(R.drawable.ic_remove_black);
        }

        TextView txtParent = convertView.findViewById(R.id.tvProfileParent);
        txtParent.setText(parentName);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast assumes detailsMap holds Profile objects, and getChild looks the child up by
        // group heading and then by index.
        Profile profile = (Profile) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.student_profile_child, null);
        }
        TextView txtHeading = convertView.findViewById(R.id.tvStudentProfileKey);
        TextView txtValue = convertView.findViewById(R.id.tvStudentProfileValue);

        txtHeading.setText(profile.getKey());
        txtValue.setText(profile.getValue());
        convertView.setBackgroundResource(R.drawable.line); //divider line background

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
