package com.jalnenor.dnote.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;

/**
 * The student picks class 8, 9 or 10; the choice is stored as "class" and Login opens.
 */
public class ClassSelection extends AppCompatActivity implements View.OnClickListener {

    // OtpVerificaction finishes this screen once the student is registered.
    public static Activity classSelectionActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_selection);
        classSelectionActivity = ClassSelection.this;

        findViewById(R.id.class8).setOnClickListener(this);
        findViewById(R.id.class9).setOnClickListener(this);
        findViewById(R.id.class10).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getSharedPreferences("prefstatuses", MODE_PRIVATE).edit()
                .putString("class", view.getTag().toString()).apply();
        startActivity(new Intent(ClassSelection.this, Login.class));
    }
}
