/*
 * Binds each post row by filling the question text, then showing or hiding the question image row,
 * the answer card and the answer's PDF and image rows according to which names are empty and
 * whether the answer is "NIL". Whether an attachment counts as downloaded is decided by whether a
 * local file exists at the path built by localFile. That same path is used by the download check,
 * by downloadFile's target and by the viewer intents. A click on a missing attachment hides its
 * download icon, shows its spinner and calls downloadFile. The Firebase callbacks then reset that
 * row's spinner and icon, chosen by the PDF or IMAGE tag. Once the file exists, a later click
 * opens it in PdfFullscreenActivity or ImageFullActivity.
 */
package com.jalnenor.dnote.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.ImageFullActivity;
import com.jalnenor.dnote.activities.PdfFullscreenActivity;
import com.jalnenor.dnote.model.Post;
import com.jalnenor.dnote.utils.Constants;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.List;

/**
 * Lists posts as a question, an optional question image, and an answer card with optional PDF and
 * image attachments. Attachments are fetched from Firebase Storage into the sender's folder under
 * Constants.fileDownload and opened from there.
 */
public class PostRecyclerAdapter2 extends RecyclerView.Adapter<PostRecyclerAdapter2.ViewHolder> {
    private Context mContext;
    private List<Post> mPosts;

    /**
     * The PDF and IMAGE tags tell downloadFile's callbacks which row's spinner and icon to reset;
     * as compile-time constants they can serve as switch case labels.
     */
    private static final String PDF = "pdf";
    private static final String IMAGE = "image";
    private static final String TAG = "PostRecyclerAdapter2";

    /**
     * The list is kept by reference, not copied, and getItemCount reads its size on every call.
     */
    public PostRecyclerAdapter2(Context mContext, List<Post> posts) {
        this.mContext = mContext;
        mPosts = posts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.post_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvQuestion.setText(mPosts.get(position).getQuestion());


        // The question image is looked for under Constants.fileUpload, not the download folder,
        // and is never fetched here: a click opens it only if that local file exists, otherwise it
        // shows a "File not found" toast. A null image name throws at equals, the catch prints it,
        // and the row's visibility is left as the recycled view had it.
        try {        //1.Question image
            String img = mPosts.get(position).getQsImageName();
            if (!img.equals("")) {
                holder.clUpImage.setVisibility(View.VISIBLE);
                holder.tvUpImgName.setText(mPosts.get(position).getQsImageName());
                holder.clUpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File imageFile = new File(Constants.fileUpload+"/"+mPosts.get(position).getQsImageName());
                        if (imageFile.exists()) {
                            Intent intent = new Intent(mContext, ImageFullActivity.class);
                            intent.putExtra("path", imageFile.toString());
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "File not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else{
                holder.clUpImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        //2.answer
        //if answer is NIL the answer view is hidden
        if (mPosts.get(position).getAnswer().equals("NIL"))
            holder.mcAnswer.setVisibility(View.GONE);
        else {
            holder.mcAnswer.setVisibility(View.VISIBLE);
            holder.tvAnswer.setText(mPosts.get(position).getAnswer());


            // This try covers both attachments, so a null getAnsDoc throws at equals before the
            // image row is set up, and a null getAnsImage stops the image block; either is caught
            // and printed.
            try {     //3.Answer pdf
                String ansPdf = mPosts.get(position).getAnsDoc();
                if (!ansPdf.equals("")) {
                    holder.clAnsPdf.setVisibility(View.VISIBLE);
                    holder.tvPdfName.setText(mPosts.get(position).getAnsDoc());

                    // The state is read at bind time, but this listener checks again at click
                    // time, because it stays attached after a download. For example, the first
                    // click finds no file and downloads it, and the second click finds the file
                    // and opens the viewer.
                    if (!(checkIfDownloaded(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsDoc()) )) {
                        holder.imgPdfDwnld.setVisibility(View.VISIBLE);
                        holder.pbPdfDwnld.setVisibility(View.GONE);

                        holder.clAnsPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The icon is hidden and the spinner shown before the check; the
                                // open branch hides the spinner again, so it only appears while a
                                // download runs.
                                holder.imgPdfDwnld.setVisibility(View.GONE);
                                holder.pbPdfDwnld.setVisibility(View.VISIBLE);
                                if (!(checkIfDownloaded(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsDoc()))) {
                                    downloadFile(mPosts.get(position).getAnsDoc(), mPosts.get(position).getSenderId(), holder, PDF);
                                } else {
                                    holder.pbPdfDwnld.setVisibility(View.GONE);
                                    Intent intent = new Intent(mContext, PdfFullscreenActivity.class);
                                    // The viewer receives the same local path that downloadFile
                                    // wrote to, passed as the "path" string extra.
                                    intent.putExtra("path", localFile(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsDoc()).toString());
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // When the file is already present, neither the download icon nor the
                        // spinner is shown, and a click opens the viewer directly.
                        holder.imgPdfDwnld.setVisibility(View.GONE);
                        holder.pbPdfDwnld.setVisibility(View.GONE);
                        holder.clAnsPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PdfFullscreenActivity.class);
                                intent.putExtra("path", localFile(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsDoc()).toString());
                                mContext.startActivity(intent);
                            }
                        });
                    }

                }
                else {
                    holder.clAnsPdf.setVisibility(View.GONE);
                }

                //4.Answer image
                String ansImg = mPosts.get(position).getAnsImage();
                if (!ansImg.equals("")) {
                    holder.clAnsImage.setVisibility(View.VISIBLE);
                    holder.tvImageName.setText(mPosts.get(position).getAnsImage());
                    // The answer image follows the same two-listener scheme as the PDF, using the
                    // IMAGE tag, its own icon and spinner, and ImageFullActivity.
                    if (!(checkIfDownloaded(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsImage())) ) {
                        holder.imgImageDwnld.setVisibility(View.VISIBLE);
                        holder.pbImgDwnld.setVisibility(View.GONE);

                        holder.clAnsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.imgImageDwnld.setVisibility(View.GONE);
                                holder.pbImgDwnld.setVisibility(View.VISIBLE);
                                if (!(checkIfDownloaded(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsImage()))) {
                                    downloadFile(mPosts.get(position).getAnsImage(), mPosts.get(position).getSenderId(), holder, IMAGE);
                                } else {
                                    holder.pbImgDwnld.setVisibility(View.GONE);
                                    Intent intent = new Intent(mContext, ImageFullActivity.class);
                                    intent.putExtra("path", localFile(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsImage()).toString());
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        holder.imgImageDwnld.setVisibility(View.GONE);
                        holder.pbImgDwnld.setVisibility(View.GONE);
                        holder.clAnsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.pbImgDwnld.setVisibility(View.GONE);
                                Intent intent = new Intent(mContext, ImageFullActivity.class);
                                intent.putExtra("path", localFile(mPosts.get(position).getSenderId(), mPosts.get(position).getAnsImage()).toString());
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
                else {
                    holder.clAnsImage.setVisibility(View.GONE);
                }

            }catch (NullPointerException e){
                e.printStackTrace();
            }


        }

    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    /**
     * Each row's views are looked up once here, and onBindViewHolder reuses them for every bind of
     * this holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion, tvAnswer, tvImageSize, tvPdfSize, tvImageName, tvPdfName, tvUpImgName;
        ImageView imgImageDwnld, imgPdfDwnld;
        ConstraintLayout clAnsPdf, clAnsImage, clUpImage;
        ProgressBar pbImgDwnld, pbPdfDwnld;
        MaterialCardView mcAnswer;

        ViewHolder(View view) {
            super(view);
            tvQuestion = view.findViewById(R.id.tvQuestion);
            tvAnswer = view.findViewById(R.id.tvAnswer);

            imgImageDwnld = view.findViewById(R.id.imgImageDownload);
            imgPdfDwnld = view.findViewById(R.id.imgPdfDownload);

            clAnsImage = view.findViewById(R.id.clImageView);
            clAnsPdf = view.findViewById(R.id.clPdfView);

            pbImgDwnld = view.findViewById(R.id.pbDwldImage);
            pbPdfDwnld = view.findViewById(R.id.pbDwldPdf);

            tvImageName = view.findViewById(R.id.tvImageName);
            tvPdfName = view.findViewById(R.id.tvPdfName);

            clUpImage = view.findViewById(R.id.clUpImg);
            tvUpImgName = view.findViewById(R.id.tvUpImgName);
            mcAnswer = view.findViewById(R.id.mcAnswer);
        }
    }

    /**
     * The remote path is student_uploads/<senderId>/answers/<fileName>. The local path keeps the
     * senderId too, so equal names from different senders stay apart.
     */
    private void downloadFile(String fileName, String senderId, ViewHolder holder, String type) {
        // Each child call adds one path segment, so fileName is used as the last segment exactly
        // as stored in the post.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("student_uploads")
                .child(senderId)
                .child("answers")
                .child(fileName);

        File file = localFile(senderId, fileName);
        // The sender's folder must exist before getFile writes into it; if it cannot be created,
        // no download starts and neither callback runs.
        if (makeDir(file.getParentFile())) {
            storageReference.getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Success only hides the spinner, because the click already hid the
                            // download icon. The click listener is not replaced, so the next click
                            // rechecks and opens the new file.
                            switch (type) {
                                case PDF:
                                    holder.pbPdfDwnld.setVisibility(View.GONE);
                                    break;
                                case IMAGE:
                                    holder.pbImgDwnld.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Every failure shows the same toast, whatever its cause, and restores
                            // the download icon so the user can click to try again.
                            Log.d(TAG, "onFailure: "+exception.getMessage());
                            Toast.makeText(mContext, "File not found on server", Toast.LENGTH_SHORT).show();
                            switch (type){
                                case PDF: holder.pbPdfDwnld.setVisibility(View.GONE);
                                    holder.imgPdfDwnld.setVisibility(View.VISIBLE);
                                    break;
                                case IMAGE: holder.pbImgDwnld.setVisibility(View.GONE);
                                    holder.imgImageDwnld.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        }
                    });
        }
    }


    /**
     * Checks existence only. Any file with this name in the sender's download folder counts as
     * downloaded.
     */
    private boolean checkIfDownloaded(String senderId, String fileName) {
        File file = localFile(senderId, fileName);
        return file.exists();
    }

    /**
     * Builds Constants.fileDownload + "/" + senderId + "/" + fileName. For example, sender "u1"
     * and file "a.pdf" give <fileDownload>/u1/a.pdf. Its parent <fileDownload>/u1 is the folder
     * that makeDir creates.
     */
    private File localFile(String senderId, String fileName) {
        return new File(Constants.fileDownload + "/" + senderId + "/" + fileName);
    }

    /**
     * Returns true when the folder already exists. Otherwise it returns the result of mkdirs,
     * which also creates any missing parent folders.
     */
    private boolean makeDir(File folder) {
        if (!folder.exists()) {
            return folder.mkdirs();
        }
        return true;
    }
}
