/*
 * Decodes the whole file at full size into one ImageView during onCreate, so the main thread waits
 * until decoding finishes.
 */
package com.jalnenor.dnote.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;

/**
 * Shows the image file named by the extra "path" full screen.
 */
public class ImageFullActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full);
        ImageView imageView = findViewById(R.id.imageFull);
        // If the file cannot be read or decoded, decodeFile returns null and the view stays blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
