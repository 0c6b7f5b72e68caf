/*
 * Binds each string in the list to a DnotePlayer row. In offline mode the string is a file name
 * under the app's private files directory; in any other mode it is passed to the player as given.
 * Every row gets the same thumbnail and a title from Constants.getPartName().
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.views.DnotePlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.List;

public class LectureRecyclerAdapter extends RecyclerView.Adapter<LectureRecyclerAdapter.ViewHolder> {


    Context context;
    List<String> list;
    /**
     * Holds the holder from the most recent onCreateViewHolder call, which is also the value that
     * call returns.
     */
    ViewHolder holder;
    String videoMode;

    public LectureRecyclerAdapter(List<String> list, Context context,String videoMode) {
        this.list=list;
        this.context=context;
        this.videoMode=videoMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            View view = LayoutInflater.from(context).inflate(R.layout.lecture_item,parent,false);

            holder  =new ViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String url=list.get(position);
        // The thumbnail drawable is decoded again on every bind, even though every row shows the
        // same image.
        Bitmap thumb= BitmapFactory.decodeResource(context.getResources(),R.drawable.thumb);
        holder.videoPlayer.thumbImageView.setImageBitmap(thumb);
        // Only the exact string "offline" selects local files, and videoMode must not be null. For
        // example, the url "a.mp4" resolves to the files directory plus "/a.mp4".
        if(videoMode.equals("offline")){
            File file=new File(context.getFilesDir() + "/" + url);
            holder.videoPlayer.setUp(file.getAbsolutePath(),JCVideoPlayer.SCREEN_LAYOUT_NORMAL, Constants.getPartName());
        }
        else{
            holder.videoPlayer.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, Constants.getPartName());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only rebinds a holder at the
        // position it was created for and never moves a player to another video.
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        DnotePlayer videoPlayer;
        public ViewHolder(View itemView) {
            super(itemView);
            // The player is looked up once per holder rather than on each bind.
            videoPlayer = itemView.findViewById(R.id.videoPlayer);
        }
    }
}
