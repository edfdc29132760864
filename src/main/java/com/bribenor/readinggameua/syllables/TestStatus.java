/*
 * Four test states, each with a fixed integer code from 0 to 3 returned by getCode.
 */
package com.bribenor.readinggameua.syllables;

public enum TestStatus {
    New(0),

    Passed(1),

    Disabled(2),

    Closed(3);

    private final int code;

    // constructor
    TestStatus(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
