/*
 * Creates a TextToSpeech engine and reports through TextToSpeechStartupListener how startup went.
 * The constructor starts the engine at once, using the given engine package or else the default
 * engine. When the engine calls back, a failed start shuts it down. A successful start checks the
 * requested locale and either sets it and hands the engine to onSuccessfulInit, or shuts down and
 * reports missing data or an unsupported language. installLanguageData opens the system screen
 * that installs voice data.
 */
package br.com.evtetix.passenger.drivermachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechInitializer {

    private Handler handler = null;
    private TextToSpeech tts;
    private TextToSpeechStartupListener callback;
    private Context context;

    public TextToSpeechInitializer(Context context, Locale language, String ttsEnginePackageName, TextToSpeechStartupListener callback) {
        this.callback = callback;
        this.context = context;
        createTextToSpeech(language, ttsEnginePackageName);
    }

    private void createTextToSpeech(final Locale locale, String ttsEnginePackageName) {
        if (ttsEnginePackageName != null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(locale);
                    } else {
                        // onInit may arrive before the constructor's result is assigned to tts, so
                        // the field can still be null here.
                        if (tts != null) {
                            tts.shutdown();
                        }
                        callback.onFailedToInit();
                    }
                }
            }, ttsEnginePackageName);
        } else {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(locale);
                    } else {
                        if (tts != null) {
                            tts.shutdown();
                        }
                        callback.onFailedToInit();
                    }
                }
            });
        }
    }

    private void setTextToSpeechSettings(Locale locale) {
        // check for language data
        if (locale == null) {
            // A null locale means the device's default locale.
            locale = Locale.getDefault();
        }

        Integer languageAvailability = tts.isLanguageAvailable(locale);

        // Only the five listed codes lead to a listener call; any other value leaves the engine
        // running without notice.
        switch (languageAvailability) {
            case TextToSpeech.LANG_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                // Only this branch keeps the engine alive, so the listener receives an instance
                // already set to the locale.
                tts.setLanguage(locale);
                callback.onSuccessfulInit(tts);
                break;
            case TextToSpeech.LANG_MISSING_DATA: // STILL MISSING DATA
                tts.shutdown();
                callback.onRequireLanguageData();
                break;
            case TextToSpeech.LANG_NOT_SUPPORTED:
                tts.shutdown();
                callback.onLanguageNotSupported();
                break;
        }
    }

    public void setOnUtteranceCompleted(TextToSpeech.OnUtteranceCompletedListener listener) {
        // Registers on the engine created in the constructor, which exists from construction
        // onward, even before onInit.
        tts.setOnUtteranceCompletedListener(listener);
    }

    public void installLanguageData() {
        Intent installData = new Intent();
        installData.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // Lets the engine prompt for voice data download, for example after onRequireLanguageData.
        context.startActivity(installData);
    }
}
