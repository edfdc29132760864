/*
 * Shows a SettingsFragment over the whole window and keeps the screen immersive whenever it has
 * focus. The up arrow either relaunches TestActivity with the test's state copied from the intent
 * that opened settings, or just goes back. In both cases the settings screen then closes.
 */
package com.bribenor.readinggameua;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

public class SettingsActivity extends AppCompatActivity {
    /**
     * The up arrow appears only if the theme supplies an action bar; with none, nothing is shown.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {

            Intent i = getIntent();
            // When settings were opened from a test, a new TestActivity gets the test's extras
            // back. Missing int extras fall back to test id 1, 4 fake syllables and score 0.
            if (i.getStringExtra("returnActivity").equals("test")) {
                Intent myIntent = new Intent(getApplicationContext(), TestActivity.class);
                myIntent.putExtra("language", i.getStringExtra("language"));
                myIntent.putExtra("testId", i.getIntExtra("testId", 1));
                myIntent.putExtra("fakeSyllsNo", i.getIntExtra("fakeSyllsNo", 4));
                myIntent.putExtra("score", i.getIntExtra("score", 0));
                myIntent.putExtra("status", i.getStringExtra("status"));
                myIntent.putExtra("category", i.getStringExtra("category"));
                startActivity(myIntent);
            }
            // Runs in both branches, so this screen finishes even after relaunching the test.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void enableImmersiveMode() {
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // immersive mode: hide the status bar and the navigation bar
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags are set again each time focus returns, since the system can clear them when
        // the user brings the bars back.
        if(hasFocus)
        {
            enableImmersiveMode();

            return;
        }
    }
}
