/**
 * Stand-in for the speech SDK's recognition result (not the real SDK): the recognised utterance.
 * There is no recogniser engine in this build; tests and the head unit build one with the text they
 * want recognised and hand it to the ISpeechUserListener.
 */
package com.ellaza.android.aitalk;

public class SpeechResult {
    private final String speechInput;

    public SpeechResult(String speechInput) {
        this.speechInput = speechInput;
    }

    /** The recognised text. */
    public String getSpeechInput() {
        return speechInput;
    }
}
