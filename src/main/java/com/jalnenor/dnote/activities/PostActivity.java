/*
 * Lists the signed-in user's own doubts for one topic in a RecyclerView, read live from the
 * "doubts" node of Firebase Realtime Database. The module, chapter and topic names arrive as
 * intent extras and fill the header text views. The topic name is also the filter applied to each
 * record. Loading starts only when NetworkCheckReceiver reports a connection; otherwise an error
 * message replaces the progress bar. The query and the listener are kept in fields so that
 * onDestroy can detach the listener, and onConfigurationChanged swaps the background image to
 * match the orientation.
 */
package com.jalnenor.dnote.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.PostRecyclerAdapter2;
import com.jalnenor.dnote.model.Post;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PostActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar pbPosts;
    private TextView tvError, tvToolBarHeading, tvPostSubject, tvPostChapter, tvPostTopic;
    private ImageView imgBackButton;
    /**
     * Reused across callbacks: each onDataChange clears and refills it, so it holds only the
     * latest filtered snapshot.
     */
    private List<Post> postLists = new ArrayList<>();
    private FirebaseUser firebaseUser;
    private static final String TAG = "PostActivity";
    private ConstraintLayout constraintLayoutPost;
    private String moduleName, chapterName, topicName;
    private Query postReference;
    private ValueEventListener postListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_post);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read once at creation; getPosts calls getUid on it, so a signed-in user is required
        // before posts load.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        init();
    }


    private void init () {
        recyclerView = findViewById(R.id.rvPosts);
        pbPosts = findViewById(R.id.pbPosts);
        tvError = findViewById(R.id.tvError);
        constraintLayoutPost = findViewById(R.id.constraintLayoutPost);
        tvToolBarHeading = findViewById(R.id.tvToolBarHeading);
        imgBackButton = findViewById(R.id.imgBackButton);
        tvPostSubject = findViewById(R.id.tvPostSubject);
        tvPostChapter = findViewById(R.id.tvPostChapter);
        tvPostTopic = findViewById(R.id.tvPostTopic);
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back the same way the default system back button handling would.
                PostActivity.super.onBackPressed();
            }
        });
        tvToolBarHeading.setText(R.string.post_activity_label);

        moduleName = getIntent().getStringExtra("moduleName");
        chapterName = getIntent().getStringExtra("chapterName");
        topicName = getIntent().getStringExtra("topicName");
        // Each string resource is a format string with one placeholder, which is filled with the
        // matching name.
        tvPostSubject.setText(getString(R.string.post_subject, moduleName));
        tvPostChapter.setText(getString(R.string.post_chapter, chapterName));
        tvPostTopic.setText(getString(R.string.post_topic, topicName));
        tvError.setVisibility(View.GONE);
        // Without a connection the listener is never attached, so postListener stays null and
        // onDestroy skips the removal.
        if(checkConnection()) {
            tvError.setVisibility(View.GONE);
            getPosts();
        } else {
            pbPosts.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("No network found");
        }

    }

    private void getPosts () {
        // Only senderId is filtered on the server; topic is filtered on the device in
        // onDataChange. The listener stays attached until the screen is destroyed and fires again
        // on every change under this query.
        postReference = FirebaseDatabase.getInstance().getReference().child("doubts").orderByChild("senderId").equalTo(firebaseUser.getUid());
        postListener = postReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                pbPosts.setVisibility(View.GONE);
                // Clearing first stops records from an earlier callback from being listed twice.
                postLists.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Post post = ds.getValue(Post.class);
                    String topic = post.topic;
                    // The match is exact and case-sensitive. With topicName "Loops", a record
                    // whose topic is "Loops" is kept, while "loops" or any other topic from the
                    // same sender is dropped.
                    if(topic.equals(topicName)) {
                        postLists.add(post);
                    }
                }
                // If every record is filtered out, the message is shown and any adapter set by an
                // earlier callback stays in place.
                if(postLists.isEmpty()) {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("You don't have any doubts on this topic");
                } else {
                    tvError.setVisibility(View.GONE);
                    Log.d(TAG, "onDataChange: " + postLists.size());
                    // A new adapter and a new layout manager are built on each non-empty update;
                    // the old adapter is not notified.
                    PostRecyclerAdapter2 postRecyclerAdapter2 = new PostRecyclerAdapter2(PostActivity.this, postLists);
                    recyclerView.setAdapter(postRecyclerAdapter2);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PostActivity.this);
                    linearLayoutManager.setStackFromEnd(true);
                    // Reverse layout combined with stacking from the end draws the last element of
                    // postLists first, at the top of the list.
                    linearLayoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(linearLayoutManager);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read, for example one refused by the database rules, hides the
                // spinner and shows a generic message.
                pbPosts.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText("Something went wrong");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops callbacks from reaching the views of a destroyed activity. The null
        // check covers the case where getPosts never ran.
        if (postListener != null) {
            postReference.removeEventListener(postListener);
        }
    }

    /**
     * Orientation change method
     * @param newConfig the configuration
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait each have their own background image; any other orientation keeps
        // the current one.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintLayoutPost.setBackgroundResource(R.mipmap.bg2_l2);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            constraintLayoutPost.setBackgroundResource(R.mipmap.bg2);
        }
    }

    private boolean checkConnection () {
        // Delegates to a static check on NetworkCheckReceiver, so the result reflects whatever
        // state that class holds.
        return NetworkCheckReceiver.isConnected();
    }
}
