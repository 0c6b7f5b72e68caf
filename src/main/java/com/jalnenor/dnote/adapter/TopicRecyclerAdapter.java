/*
 * Binds topic cards for one chapter. Each card gets a gradient background, first from a digit
 * found in the topic name and then overridden by the module name, and grows taller when its title
 * wraps. In normal mode every card is clickable. In demo mode only chapters numbered below 2 are
 * clickable, and cards from later chapters show a lock and get no click listener. A click stores
 * the topic name through Constants.setPartName, then either calls the listener set with
 * setOnItemClickListener or starts Note. getItemViewType returns the position, so a holder is only
 * reused for the same position.
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.Note;
import com.jalnenor.dnote.model.Topic;
import com.jalnenor.dnote.utils.Constants;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * Shows topic cards for one chapter. A click goes to the registered listener if one is set,
 * otherwise it opens Note with the topic data in a bundle.
 */
public class TopicRecyclerAdapter extends RecyclerView.Adapter<TopicRecyclerAdapter.ViewHolder> {
    Context context;
    List<Topic> topicList;

    String moduleName, chapterName;
    int n;              //for random number generation
    int chapterNumber;
    /**
     * In demo mode the chapter number decides whether topics are locked or clickable.
     */
    private boolean isDemo;

    /**
     * This field is null until setOnItemClickListener is called, and the click handlers check it
     * on every click.
     */
    onItemClick onItemClickListener;

    public TopicRecyclerAdapter(Context context, List<Topic> topicList, String moduleName, String chapterName, int chapterNumber, boolean isDemo) {
        this.context = context;
        this.topicList = topicList;
        this.moduleName = moduleName;
        this.chapterName = chapterName;
        this.chapterNumber = chapterNumber;
        this.isDemo = isDemo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.topic_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // n gets a new value from 1 to 5 on each bind.
        n = new Random().nextInt(5) + 1;
        // The card of the holder being bound, not of the holder created last.
        LinearLayout linearLayoutTopic = holder.linearLayoutTopic;
        Topic topic = topicList.get(position);
        holder.topicItem.setText(topic.getTopicName());
        String topicName = topic.getTopicName();
        Log.i("topicheader", topicName);
        // A title that already spans more than one line gets a fixed height of 150 sp, converted
        // to pixels with the display metrics.
        if (holder.topicItem.getLineCount() > 1) {
            ViewGroup.LayoutParams layoutParams = holder.topicItem.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 150, context.getResources().getDisplayMetrics());
            holder.topicItem.setLayoutParams(layoutParams);
        }

        // The digit checks run in order, so the first match wins. For example, "Topic 10" matches
        // "10" and turns blue, and "Topic 15" skips to "5" and turns brown. A name with none of
        // these digits keeps whatever background the card already had.
        if (topicName.contains("10")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_blue);
        } else if (topicName.contains("9")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_violet);
        } else if (topicName.contains("8")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_orange);
        } else if (topicName.contains("7")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_green);
        } else if (topicName.contains("6")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_red);
        } else if (topicName.contains("5")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_brown);
        }

        // This chain runs after the digit colours, so it overrides them for the four named
        // modules. For example, "Unit 7" in PHYSICS is first set green and then violet.
        if (moduleName.equals("CHEMISTRY")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_red);
        } else if (moduleName.equals("PHYSICS")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_violet);
        } else if (moduleName.equals("BIOLOGY")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_green);
        } else if (moduleName.equals("MATHEMATICS")) {
            linearLayoutTopic.setBackgroundResource(R.drawable.grad_orange);
        }


        if (!(isDemo)) {
            holder.topicItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The part name is stored before either path runs, so both the listener and
                    // Note see the current topic.
                    Constants.setPartName(topic.getTopicName());

                    // A registered listener takes precedence, and Note is then not started.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(topic.getScribList(), topic.getTopicNote(), topic.topicName);
                    } else {

                        Intent intent = new Intent(context, Note.class);
                        Bundle bundle = new Bundle();
                        // The casts need the lists to be Serializable types such as ArrayList; any
                        // other List implementation makes them throw ClassCastException.
                        bundle.putSerializable("topicList", (Serializable) topicList);
                        bundle.putSerializable("list", (Serializable) topic.getScribList());
                        bundle.putString("note", topic.getTopicNote());
                        bundle.putString("partName", topic.getTopicName());
                        bundle.putString("moduleName", moduleName);
                        bundle.putString("chapterName", chapterName);
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);


                    }

                }
            });
        } else {

            // Demo mode locks chapters 2 and above by showing the lock icon and attaching no click
            // listener, so tapping those cards does nothing.
            if (chapterNumber >= 2) {
                holder.lockTopic.setVisibility(View.VISIBLE);
            } else {
                holder.lockTopic.setVisibility(View.GONE);
                holder.topicItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Constants.setPartName(topic.getTopicName());
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(topic.getScribList(), topic.getTopicNote(), topic.topicName);
                        } else {

                            Intent intent = new Intent(context, Note.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("topicList", (Serializable) topicList);
                            bundle.putSerializable("list", (Serializable) topic.getScribList());
                            bundle.putString("note", topic.getTopicNote());
                            bundle.putString("partName", topic.getTopicName());
                            bundle.putString("moduleName", moduleName);
                            bundle.putString("chapterName", chapterName);
                            intent.putExtra("bundle", bundle);
                            context.startActivity(intent);


                        }
                    }
                });

            }
        }

    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView topicItem;
        ImageView lockTopic;
        LinearLayout linearLayoutTopic;

        public ViewHolder(View view) {
            super(view);
            topicItem = view.findViewById(R.id.topicItem);
            lockTopic = view.findViewById(R.id.lockTopic);
            linearLayoutTopic = view.findViewById(R.id.linearLayoutToic);
        }
    }


    public interface onItemClick {
        void onItemClick(List<String> scribList, String topicNote, String topicName);
    }

    /**
     * Passing null restores the default behaviour of opening Note.
     */
    public void setOnItemClickListener(onItemClick listener) {
        this.onItemClickListener = listener;
    }

    /**
     * A distinct view type per position makes RecyclerView keep a separate holder pool for each
     * row. onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
