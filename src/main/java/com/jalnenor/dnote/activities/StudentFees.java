/*
 * Shows the fees screen from its layout with the toolbar heading "Fees" and a back image that
 * returns to the previous screen. The window is marked secure against screenshots.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;

public class StudentFees extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_student_fees);
        ImageView imgBackButton = findViewById(R.id.imgBackButton);
        TextView tvToolBarHeading = findViewById(R.id.tvToolBarHeading);

        tvToolBarHeading.setText("Fees");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back handling, the same one the system back button would run.
                StudentFees.super.onBackPressed();
            }
        });
    }
}
