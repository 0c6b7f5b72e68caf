/*
 * Shows the privacy policy by reading the bundled asset privacy.html into a string and loading it
 * into a WebView. A toolbar shows the title, and its back image returns to the previous screen.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalnenor.dnote.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyPolicy extends AppCompatActivity {

    private TextView tvToolBarHeading;
    private ImageView imgBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvToolBarHeading = findViewById(R.id.tvToolBarHeading);
        imgBackButton = findViewById(R.id.imgBackButton);
        WebView webView = findViewById(R.id.wbPrivacy);

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicy.super.onBackPressed();
            }
        });
        tvToolBarHeading.setText(R.string.privacy_policy);
        // Lines are appended with no separator, because readLine strips line endings and nothing
        // adds them back.
        String finalHtml = "";
        BufferedReader br = null;

        try {
            String sCurrentLine;
            // Decoded as UTF-8 to match the encoding given to loadData below.
            br = new BufferedReader
                    (new InputStreamReader(getAssets()
                            .open("privacy.html"), "UTF-8"));

            while ((sCurrentLine = br.readLine()) != null) {
                finalHtml += sCurrentLine;
            }

        } catch (IOException e) {
            // show whatever was read so far
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException ex) {
                // closing failure is ignored
            }
        }
        // If reading fails partway, the text read so far is still shown; an empty string gives a
        // blank page.
        webView.loadData(finalHtml, "text/html", "UTF-8");
    }
}
