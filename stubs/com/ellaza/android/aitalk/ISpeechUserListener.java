/**
 * Stand-in for the speech SDK's recogniser callback interface (not the real SDK): the callbacks the
 * launcher's recogniser front (WelinkAiuiSpeechImpl) reports to SoundRecordManager.
 */
package com.ellaza.android.aitalk;

import java.util.List;

public interface ISpeechUserListener {

    /** Final recognition result. */
    void onResult(SpeechResult result);

    /** Partial recognition results while the user is still speaking. */
    void onPartResult(List<String> result);

    /** Recognition error: 5 = no speech; 10120, 10146, 10147, 20001-20003 = network. */
    void onError(int errorCode);

    /** Wake word heard: "0" = the summon word, "1".."7" = command wake words. */
    void awakeUp(String wakeWordId);

    /** Recording state: 0 started, 4 ended, 6 speech began, 7/8 speech ended. */
    void onSpeechState(int state);
}
