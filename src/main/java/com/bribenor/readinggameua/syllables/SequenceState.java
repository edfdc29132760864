package com.bribenor.readinggameua.syllables;

/**
 * Lifecycle of a SyllableSequence, from the first showing through done to a restart.
 */
public enum SequenceState {
    // First time to show
    New(0),

    // All syllables revealed
    Done(1),

    // Started again after a reset
    Renew(2);

    SequenceState(int value) {
    }
}
