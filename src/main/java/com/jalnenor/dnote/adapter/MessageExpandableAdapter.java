/*
 * Lists messages under headers in an ExpandableListView. Each header string in msgHeaderList is a
 * group and also the key whose Message list in msgBodyMap gives that group's children. Group rows
 * show only the header text, with no expand indicator, and child rows show a message's date and
 * content. Both the expansion state and each child bind are written to the debug log.
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MessageExpandableAdapter extends BaseExpandableListAdapter {

    private List<String> msgHeaderList;
    /**
     * Maps each header string to its messages, in display order; every header in msgHeaderList
     * needs an entry here.
     */
    private HashMap<String, List<Message>> msgBodyMap;
    private Context context;

    public MessageExpandableAdapter(List<String> msgHeaderList, HashMap<String, List<Message>> msgBodyMap, Context context) {
        this.msgHeaderList = msgHeaderList;
        this.msgBodyMap = msgBodyMap;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this.msgHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map gives null here and throws on size.
        return this.msgBodyMap.get(this.msgHeaderList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.msgHeaderList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.msgBodyMap.get(this.msgHeaderList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so they repeat across groups and are not stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null)
                convertView = layoutInflater.inflate(R.layout.student_msg_parent, parent, false);
        }
        // Expansion only produces a log line; this row has no indicator to update.
        if (isExpanded) {
            Log.d("msgadapter", "getGroupView: isExpanded");
        }

        TextView txtHeader = Objects.requireNonNull(convertView).findViewById(R.id.tvMsgHeader);
        txtHeader.setText(groupName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Message message = (Message) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout_ attributes on the root of the child layout
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.student_msg_child, null);
        }

        TextView txtDate = convertView.findViewById(R.id.tvMsgDate);
        TextView txtBody = convertView.findViewById(R.id.tvMsgBody);

        // Logs the date of every message as it is bound, so scrolling writes a line per row shown.
        Log.d("MsgAdapter", "getChildView: " + message.getDate());
        txtDate.setText(message.getDate());
        txtBody.setText(message.getMsgContent());

        convertView.setBackgroundResource(R.drawable.line);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Message rows are not selectable, so taps on them produce no child click.
        return false;
    }

}
