/*
 * Builds the list screen from TestsDatabase and hands the chosen test to TestActivity. The
 * database supplies the tests in list order, and each button's label, enabled state and click
 * intent come from that one test. A click passes three extras: the test id as an int, the status
 * as its enum name (for example "New") and the category string. TestActivity and its tests read
 * these same keys.
 */
package com.bribenor.readinggameua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenor.readinggameua.database.TestsDatabase;
import com.bribenor.readinggameua.syllables.Test;
import com.bribenor.readinggameua.syllables.TestStatus;

/**
 * The launcher screen: one button per test, rebuilt each time the screen comes back. Only New
 * and Passed tests can be started.
 */
public class TestListActivity extends AppCompatActivity {

    /**
     * Set in onCreate and refilled in onResume. The lifecycle always calls onCreate before the
     * first onResume, so the field is set by then.
     */
    private ViewGroup testList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);
        testList = findViewById(R.id.testList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this, every return to the screen would append a second full set of buttons below
        // the old ones.
        testList.removeAllViews();
        for (final Test test : TestsDatabase.getInstance(this).getAllTests()) {
            // Any other status, such as Disabled or Closed, gives the locked label and a disabled
            // button. A locked button still gets a listener, but a disabled button does not report
            // clicks.
            boolean open = test.getStatus() == TestStatus.New || test.isPassed();
            Button button = new Button(this);
            // Both label strings take the same two format arguments: the test id, then its
            // category.
            button.setText(getString(open ? R.string.test_label : R.string.test_locked_label,
                    test.getId(), test.getCategory()));
            button.setEnabled(open);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TestListActivity.this, TestActivity.class);
                    // The keys "testId", "status" and "category" must match what TestActivity
                    // reads. The status travels as a string, not as the enum.
                    intent.putExtra("testId", test.getId());
                    intent.putExtra("status", test.getStatus().name());
                    intent.putExtra("category", test.getCategory());
                    startActivity(intent);
                }
            });
            testList.addView(button);
        }
    }
}
