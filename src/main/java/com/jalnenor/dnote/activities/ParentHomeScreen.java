/*
 * Shows the parent home screen with its window marked secure, and opens one of five student
 * screens depending on which tile is tapped.
 */
package com.jalnenor.dnote.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;

public class ParentHomeScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_parent_home_screen);
    }

    /**
     * Chooses the screen from the tapped view's tag string, so each tile must carry a tag. A tag
     * other than messages, marks, attendance, fees or profile starts nothing.
     */
    public void toStudentDetails(View view) {
        Intent intent;
        switch (view.getTag().toString()) {
            case "messages":
                intent = new Intent(getApplicationContext(), StudentMessages.class);
                startActivity(intent);
                break;
            case "marks":
                intent = new Intent(getApplicationContext(), StudentMarks.class);
                startActivity(intent);
                break;
            case "attendance":
                intent = new Intent(getApplicationContext(), StudentAttendance.class);
                startActivity(intent);
                break;
            case "fees":
                intent = new Intent(getApplicationContext(), StudentFees.class);
                startActivity(intent);
                break;
            case "profile":
                intent = new Intent(getApplicationContext(), StudentProfile.class);
                startActivity(intent);
                break;
        }
    }
}
