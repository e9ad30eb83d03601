/*
 * Fills the about screen's version line by formatting the about_version string with the value
 * Utility.currentVersion returns for this activity.
 */
package com.welvevia.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.utility.Utility;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvVersion = (TextView) findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.about_version, Utility.currentVersion(this)));
    }
}
