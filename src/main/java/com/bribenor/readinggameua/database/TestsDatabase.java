/*
 * Stores the reading tests and their word cards in a local SQLite database and keeps test progress
 * consistent. One shared instance comes from getInstance, and its reads seed empty tables from
 * TestRepository and CardRepository. A test's status moves from Disabled to New to Passed.
 * getAllTests first runs checkStatuses, which opens the lowest Disabled test whenever none is New
 * and unlocking is allowed, and completeTest opens the following id after a pass. purchaseTests
 * turns Closed tests into Disabled ones, which is also what makes isPurchased report true. Errors
 * are sent to Crashlytics and returned as null or false.
 */
package com.bribenor.readinggameua.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bribenor.readinggameua.data.CardRepository;
import com.bribenor.readinggameua.data.TestRepository;
import com.bribenor.readinggameua.syllables.Card;
import com.bribenor.readinggameua.syllables.Test;
import com.bribenor.readinggameua.syllables.TestStatus;

import java.util.ArrayList;
import java.util.List;

public class TestsDatabase extends SQLiteOpenHelper {

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private static TestsDatabase instance = null;
    private Context context;

    /**
     * Builds the instance from the application context, so the shared instance does not keep the
     * caller's context alive; later calls ignore ctx and return the first instance.
     */
    public static synchronized TestsDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new TestsDatabase(ctx.getApplicationContext());
        }
        return instance;
    }

    private TestsDatabase(Context context) {
        super(context, "TestsDB.db", null, 1);
        this.context = context;
    }

    /**
     * Reads one row by ID and returns it as a Test with task index 0, or null when no row matches
     * or the query fails.
     */
    private Test getTest(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ID, category, score, status, fakeSyllsNo FROM tests WHERE id=" + id, null);
            if (cursor.moveToFirst()) {
                // The status column is read as an index into TestStatus.values(), so each stored
                // status code must equal that status's enum position to map back to the same
                // status.
                return new Test(cursor.getInt(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("category")), cursor.getInt(cursor.getColumnIndex("score")), TestStatus.values()[(cursor.getInt(cursor.getColumnIndex("status")))], cursor.getInt(cursor.getColumnIndex("fakeSyllsNo")), context, 0);
            }
            return null;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("GetTest from DB crashed "+err.getMessage()));
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Makes sure a playable test exists: when no test is New, it either seeds an empty table or
     * promotes the lowest-numbered Disabled test, all inside one transaction.
     */
    private void checkStatuses() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("SELECT count(ID) FROM tests WHERE status='" + TestStatus.New.getCode() + "'", null);
            cursor.moveToFirst();
            // Acts only when no test is New; otherwise nothing changes and the transaction is
            // rolled back.
            if (cursor.getInt(0) == 0) {
                cursor.close();
                cursor = db.rawQuery("SELECT count(ID) FROM tests", null);
                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    // initTests opens a nested transaction on the same connection, and its inserts
                    // become permanent only once this outer transaction is also marked successful.
                    this.initTests();
                    db.setTransactionSuccessful();
                } else {
                    cursor.close();
                    cursor = db.rawQuery("SELECT count(ID) FROM tests WHERE status='" + TestStatus.Passed.getCode() + "'", null);
                    cursor.moveToFirst();
                    int passedTests = cursor.getInt(0);
                    // Open the next disabled test unless all are passed or the free tests are done without a purchase
                    if (passedTests != 15 && !(passedTests == 6 && !isPurchased())) {
                        cursor.close();
                        // Example: with tests 1 to 3 Passed and 4 onward Disabled, min(id) is 4,
                        // so test 4 becomes New.
                        cursor = db.rawQuery("SELECT min(id) FROM tests WHERE status='" + TestStatus.Disabled.getCode() + "'", null);
                        cursor.moveToFirst();
                        int id = cursor.getInt(0);

                        db.execSQL("UPDATE tests SET status='" + TestStatus.New.getCode() + "' WHERE id='" + id + "'");
                        // Marked successful here and after seeding. Every other path rolls back
                        // in endTransaction.
                        db.setTransactionSuccessful();
                    }
                }
            }
        } catch (Exception err) {
            Log.d("Error", "CheckIfStatusesCorrect crashed: " + err.getMessage());
            err.printStackTrace();
            crashlytics.recordException(new Throwable("DB error "+err.getMessage()));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Ends the transaction only if one was begun; if getWritableDatabase threw, db is null
            // and nothing was started.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tests(ID INTEGER, category VARCHAR, score INTEGER, status INTEGER, fakeSyllsNo INTEGER);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS cards(name VARCHAR, title VARCHAR, orderNo INTEGER, test_id INTEGER, FOREIGN KEY (test_id) REFERENCES tests(ID));");
    }

    /**
     * Empty because the constructor still passes version 1, so an upgrade is never requested.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns every test row in table order, after checkStatuses has had a chance to open the next
     * test; returns null if the query or the row mapping fails.
     */
    public List<Test> getAllTests(){
        checkStatuses();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            List<Test> tests = new ArrayList<>();

            cursor = db.rawQuery("SELECT ID, category, score, status, fakeSyllsNo FROM tests", null);

            // Seeds the table and queries again when it is still empty, for example when seeding
            // inside checkStatuses was rolled back.
            if(cursor.getCount() == 0){
                cursor.close();
                initTests();
                cursor = db.rawQuery("SELECT ID, category, score, status, fakeSyllsNo FROM tests", null);
            }

            if(cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    tests.add(new Test(cursor.getInt(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("category")), cursor.getInt(cursor.getColumnIndex("score")), TestStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))], cursor.getInt(cursor.getColumnIndex("fakeSyllsNo")), context, 0));
                }
            }

            return tests;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("GetAllTests error "+err.getMessage()));
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Repeats the query, seeding the cards table whenever no rows match. The seed data must
     * contain cards for testId, or this loop does not end. Returns null on error.
     */
    public List<Card> getCards(int testId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            List<Card> cards = new ArrayList<>();
            while(cursor == null || cursor.getCount() == 0) {
                cursor = db.rawQuery("SELECT name, title, orderNo FROM cards WHERE test_id=" + testId + " ORDER BY orderNo ASC", null);
                if (cursor.getCount() == 0) {
                    initCards();
                }
            }

            while (cursor.moveToNext()) {
                cards.add(new Card(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("title")), testId, cursor.getInt(cursor.getColumnIndex("orderNo"))));
            }


            return cards;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("GetTestCards from DB crashed "+err.getMessage()));
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Loads the test definitions from TestRepository and writes them with one multi-row INSERT in
     * its own transaction. Values are written as quoted text, and the INTEGER affinity of the
     * columns stores numeric text as integers. Returns true even when the repository yields no
     * tests, though nothing is committed then.
     */
    private boolean initTests() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            TestRepository repo = new TestRepository(context);
            List<Test> tests = repo.loadTests();
            String values = "";
            for (Test test : tests) {
                if (!values.equals("")) {
                    values += ",";
                }
                values += "('" + test.getId() + "','" + test.getCategory() + "','" + test.getScore() + "','" + test.getStatusValue() + "','" + test.getFakeSyllsNo() + "')";
            }
            if (!values.isEmpty()) {
                db.execSQL("INSERT INTO tests VALUES " + values + ";");

                db.setTransactionSuccessful();
            }
            result = true;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("InitTestsDB error "+err.getMessage()));
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Follows the same pattern as initTests, for cards from CardRepository. getCards calls it
     * whenever a test has no cards, and each call inserts the whole card list, not only the cards
     * of that test.
     */
    private boolean initCards() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            CardRepository repo = new CardRepository(context);
            List<Card> cards = repo.loadCards();
            String values = "";
            for (Card card : cards) {
                if (!values.isEmpty()) {
                    values += ",";
                }
                // Doubling single quotes in the title keeps it inside the SQL string literal; the
                // values follow the column order name, title, orderNo, test_id.
                values += "('" + card.name + "','" + card.title.replace("'","''") + "','" + card.orderNo + "','" + card.testId +"')";
            }
            if (!values.isEmpty()) {
                db.execSQL("INSERT INTO cards VALUES " + values + ";");

                db.setTransactionSuccessful();
            }
            result = true;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("InitCardsDB error "+err.getMessage()));
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Infers the purchase from the data: true only when the table has rows and none of them is
     * Closed. On an empty table it seeds the tests and returns false, and on error it also returns
     * false.
     */
    public Boolean isPurchased(){
        Boolean purchased = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ID FROM tests WHERE status='" + TestStatus.Closed.getCode() + "'", null);
            if (cursor.getCount() == 0) {
                cursor = db.rawQuery("SELECT count(ID) FROM tests", null);

                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    initTests();
                } else {
                    purchased = true;
                }
            }
        } catch (Exception err) {
            Log.d("Error", "CheckIfPurchased crashed: " + err.getMessage());
            err.printStackTrace();
            crashlytics.recordException(new Throwable("DB ifPurchased check crashed "+err.getMessage()));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return purchased;
    }

    /**
     * Unlocks the paid tests by turning every Closed test into Disabled, after which isPurchased
     * returns true. With reloadFirst, the test with id 7 is also set to New. Both updates commit
     * together or not at all.
     */
    public boolean purchaseTests(boolean reloadFirst) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            db.execSQL("UPDATE tests SET status='" + TestStatus.Disabled.getCode() + "' WHERE status='" + TestStatus.Closed.getCode() + "'");
            if (reloadFirst) {
                db.execSQL("UPDATE tests SET status='" + TestStatus.New.getCode() + "' WHERE id='7'");
            }

            db.setTransactionSuccessful();
            result = true;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("Purchase tests in DB crashed "+err.getMessage()));
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Sets a fixed title on every card named 'rat'. checkStatuses then runs in finally, after this
     * transaction has ended, whether or not the update succeeded.
     */
    public boolean replaceCardTitles(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            db.execSQL("UPDATE cards SET title='пацюк' WHERE name='rat'");

            db.setTransactionSuccessful();
            result = true;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("Purchase error "+err.getMessage()));
        } finally {
            db.endTransaction();
            checkStatuses();
        }

        return result;
    }

    /**
     * Records a pass for the test with the given score and opens the next id if it is Disabled,
     * all in one transaction. Returns false when the test is missing or an error occurs, and true
     * otherwise, even when nothing was written.
     */
    public boolean completeTest(int id, int score) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            Test test = getTest(id);

            if(test == null){
                // Returning here still runs finally, which ends the transaction without marking it
                // successful.
                return false;
            }

            // Writes only on a first pass or a better score. Example: test 3 is Passed with score
            // 5; completing it with 4 changes nothing, while completing it with 8 stores 8 and
            // checks test 4.
            if(test.getStatus() != TestStatus.Passed || test.getScore() < score) {
                db.execSQL("UPDATE tests SET status='" + TestStatus.Passed.getCode() + "', score='" + score + "' WHERE id='" + id + "'");
                Test nextTest = getTest(id+1);
                if(nextTest != null && nextTest.getStatus() == TestStatus.Disabled){
                    db.execSQL("UPDATE tests SET status='" + TestStatus.New.getCode() + "' WHERE id='" + nextTest.getId() + "'");
                }

                db.setTransactionSuccessful();
            }

            return true;
        } catch (Exception err) {
            err.printStackTrace();
            crashlytics.recordException(new Throwable("Complete test in DB crashed "+err.getMessage()));
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
