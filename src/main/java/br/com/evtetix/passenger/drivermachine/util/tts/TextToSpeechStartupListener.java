/*
 * Callbacks through which TextToSpeechInitializer reports how engine startup and language
 * selection ended.
 */
package br.com.evtetix.passenger.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener {

    void onSuccessfulInit(TextToSpeech tts);

    void onFailedToInit();

    void onLanguageNotSupported();

    void onRequireLanguageData();
}
