/*
 * Declares three constants, Check, Ask and Never, with no data or behaviour.
 */
package com.bribenor.readinggameua.syllables;

public enum PromptChoice {
    Check,

    Ask,

    Never
}
