package com.bribenor.readinggameua.syllables;

/**
 * One picture card of a test: its resource name, its word (the title split into syllables), the
 * test it belongs to and its place in that test.
 */
public class Card {
    public final String name;
    public final String title;
    public final int testId;
    public final int orderNo;

    /**
     * All fields are final, so a card never changes once built. The seeded cards number orderNo
     * from 1 within their test.
     */
    public Card(String name, String title, int testId, int orderNo) {
        this.name = name;
        this.title = title;
        this.testId = testId;
        this.orderNo = orderNo;
    }
}
