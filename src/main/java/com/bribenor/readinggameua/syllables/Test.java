/*
 * Holds one test's progress in memory and writes passes through to TestsDatabase. A test is built
 * from a database row, and loadTasks then turns its cards into SyllableSequence tasks; until that
 * call, tasks is null and getCurrentTask and getTaskCount fail. completeTask marks the current
 * task done and advances taskIndex. After the last task it calls passTest, which writes the result
 * through completeTest and, on success, updates status, score and the running total in shared
 * preferences.
 */
package com.bribenor.readinggameua.syllables;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bribenor.readinggameua.database.TestsDatabase;

import java.util.ArrayList;
import java.util.List;

public class Test {

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private TestStatus status;
    private int score;
    private TestsDatabase database;
    private Context context;
    private final int testId;
    private String category;
    private final int fakeSyllsNo;
    private List<SyllableSequence> tasks;
    private int taskIndex;

    public Test(int id, String category, int score, TestStatus status, int fakeSyllsNo, Context context, int taskIndex) {
        this.context = context;
        this.testId = id;
        this.category = category;
        this.score = score;
        this.status = status;
        this.fakeSyllsNo = fakeSyllsNo;
        // Indexes of 8 and above start the test from the first task
        this.taskIndex = taskIndex >= 8 ? 0 : taskIndex;

        database = TestsDatabase.getInstance(context);
    }


    public boolean isPassed() {
        return status == TestStatus.Passed;
    }

    public List<SyllableSequence> getTasks() {
        return tasks;
    }

    /**
     * Adds score to the running total stored under pref_score, and commit writes it before
     * returning. Example: a total of 10 plus 7 stores 17.
     */
    protected void addScore(int score){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int currentScore = pref.getInt("pref_score", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_score", currentScore + score);
        editor.commit();
    }

    public void completeTask() {
        try {
            if (tasks != null) {
                if(tasks.size() > 0 && taskIndex >= 0 && taskIndex < tasks.size()) {
                    tasks.get(taskIndex).markDone();
                }

                // On the last task the test is passed with its stored score, and taskIndex stays
                // on that last task.
                if (taskIndex == tasks.size() - 1) {
                    passTest(score);
                } else {
                    taskIndex++;
                }
            }
        }catch (Exception err){
            err.printStackTrace();
            crashlytics.recordException(new Throwable("CompleteTask crashed "+err.getMessage()));
        }
    }

    public SyllableSequence getCurrentTask() {
        return tasks.get(taskIndex);
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public String getCategory() {
        return category;
    }

    public int getFakeSyllsNo() {
        return fakeSyllsNo;
    }

    public int getId() {
        return testId;
    }

    public int getScore() {
        return score;
    }

    public TestStatus getStatus() {
        return status;
    }

    public int getStatusValue() {
        return status.getCode();
    }

    /**
     * Builds one task per card in orderNo order and passes fakeSyllsNo to each. If getCards
     * returns null or an empty list, tasks keeps its previous value.
     */
    public void loadTasks() {
        try {
            List<Card> cards = database.getCards(testId);
            if (cards != null && cards.size() > 0) {
                tasks = new ArrayList<>(cards.size());
                for (Card card : cards) {
                    tasks.add(new SyllableSequence(card, fakeSyllsNo));
                }
            }
        }catch (Exception err){
            err.printStackTrace();
            crashlytics.recordException(new Throwable("LoadTasks crashed "+err.getMessage()));
        }
    }

    /**
     * Skips tests already passed with an equal or higher score. The in-memory fields and the
     * preference total change only when the database write reports success, and the full testScore
     * is added to the total, not just the increase.
     */
    public void passTest(int testScore){
        try {
            if (status != TestStatus.Passed || score < testScore) {
                if (database.completeTest(testId, testScore)) {
                    status = TestStatus.Passed;
                    score = testScore;
                    addScore(testScore);
                } else {
                    Log.d("Error", "Test wasn't completed");
                }
            }
        }catch (Exception err){
            err.printStackTrace();
            crashlytics.recordException(new Throwable("PassTest crashed "+err.getMessage()));
        }
    }

    public void setTaskIndex(int i) {
        taskIndex = i;
    }
}
