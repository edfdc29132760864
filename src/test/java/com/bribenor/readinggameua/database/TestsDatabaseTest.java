/*
 * Checks TestsDatabase against its seeded data: the statuses of the 15 tests, the cards of test 1,
 * how passing and buying open later tests, best-score keeping and one title rename. Before each
 * test the static instance is cleared by reflection, so getInstance builds a new database for the
 * current Robolectric application.
 */
package com.bribenor.readinggameua.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bribenor.readinggameua.syllables.Card;
import com.bribenor.readinggameua.syllables.TestStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestsDatabaseTest {

    private TestsDatabase database;

    @Before
    public void setUp() throws Exception {
        // The static instance would otherwise keep the previous test's application and its data.
        Field instance = TestsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        database = TestsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // the list screen seeds the tests on a new install
        database.getAllTests();
    }

    private List<TestStatus> statuses() {
        List<TestStatus> result = new ArrayList<>();
        for (com.bribenor.readinggameua.syllables.Test test : database.getAllTests()) {
            result.add(test.getStatus());
        }
        return result;
    }

    /**
     * Builds statuses in list order: Passed, then New, then Disabled, then Closed. For example,
     * expected(2, 1, 3, 9) gives 2 Passed, 1 New, 3 Disabled and 9 Closed, 15 in all.
     */
    private static List<TestStatus> expected(int passed, int open, int disabled, int closed) {
        List<TestStatus> result = new ArrayList<>();
        for (int i = 0; i < passed; i++) result.add(TestStatus.Passed);
        for (int i = 0; i < open; i++) result.add(TestStatus.New);
        for (int i = 0; i < disabled; i++) result.add(TestStatus.Disabled);
        for (int i = 0; i < closed; i++) result.add(TestStatus.Closed);
        return result;
    }

    @Test
    public void newInstallIsSeededFromTheBundledData() {
        // A fresh install has one open test, five Disabled and nine Closed, and no purchase.
        assertEquals(expected(0, 1, 5, 9), statuses());
        assertFalse(database.isPurchased());

        List<Card> cards = database.getCards(1);
        assertEquals(4, cards.size());
        for (int i = 0; i < cards.size(); i++) {
            // Cards come back ordered by orderNo, from 1 to 4.
            assertEquals(i + 1, cards.get(i).orderNo);
            assertEquals(1, cards.get(i).testId);
        }
        assertEquals("kangaroo", cards.get(0).name);
        assertEquals("кенгуру", cards.get(0).title);
    }

    @Test
    public void passingOpensOneTestAtATimeUpToTheFreeOnes() {
        for (int id = 1; id <= 6; id++) {
            assertTrue(database.completeTest(id, 40));
            // Each pass turns the New test to Passed and one Disabled test to New. After id 2 the
            // statuses are 2, 1, 2, 9. After id 6 nothing is New, and the 9 Closed tests stay
            // closed.
            assertEquals(id < 6 ? expected(id, 1, 5 - id, 9) : expected(6, 0, 0, 9), statuses());
        }
    }

    @Test
    public void purchaseOpensTestSeven() {
        for (int id = 1; id <= 6; id++) {
            database.completeTest(id, 40);
        }
        // Buying turns the nine Closed tests into one New test, test 7 at index 6, and eight
        // Disabled ones.
        assertTrue(database.purchaseTests(true));
        assertTrue(database.isPurchased());
        assertEquals(expected(6, 1, 8, 0), statuses());
        assertEquals(TestStatus.New, database.getAllTests().get(6).getStatus());
    }

    @Test
    public void purchaseWithoutReloadLetsTheCheckOpenTheNext() {
        for (int id = 1; id <= 6; id++) {
            database.completeTest(id, 40);
        }
        // Passing false reaches the same statuses as passing true.
        database.purchaseTests(false);
        assertEquals(expected(6, 1, 8, 0), statuses());
        assertEquals(TestStatus.New, database.getAllTests().get(6).getStatus());
    }

    @Test
    public void completeTestKeepsTheBestScoreAndFailsOnAMissingTest() {
        assertTrue(database.completeTest(1, 40));
        // A lower score of 30 leaves the stored 40. An unknown id such as 99 returns false.
        assertTrue(database.completeTest(1, 30));
        assertEquals(40, database.getAllTests().get(0).getScore());
        assertFalse(database.completeTest(99, 40));
    }

    @Test
    public void replaceCardTitlesRenamesTheRat() {
        assertEquals("щур", titleOfRat());
        assertTrue(database.replaceCardTitles());
        assertEquals("пацюк", titleOfRat());
    }

    /**
     * Returns null if test 15 has no card named "rat".
     */
    private String titleOfRat() {
        for (Card card : database.getCards(15)) {
            if (card.name.equals("rat")) {
                return card.title;
            }
        }
        return null;
    }
}
