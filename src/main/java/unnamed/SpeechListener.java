package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.jaldaria.demo.MainActivity;

import java.util.Locale;

/**
 * Listens to the activity's text-to-speech engine: its init, and the end of each utterance, which
 * goes on on the UI thread.
 */
public final class SpeechListener extends UtteranceProgressListener
    implements TextToSpeech.OnInitListener {

  public final MainActivity activity;

  public SpeechListener(MainActivity activity) {
    this.activity = activity;
  }

  /** Reading aloud is offered only when the engine is ready and a German voice is available. */
  @Override
  public final void onInit(int status) {
    if (status == TextToSpeech.SUCCESS
        && activity.textToSpeech.setLanguage(Locale.GERMAN) >= TextToSpeech.LANG_AVAILABLE) {
      activity.speechReady = true;
    }
  }

  @Override
  public final void onStart(String utteranceId) {
  }

  @Override
  public final void onDone(String utteranceId) {
    activity.runOnUiThread(new SpeechRunnable(activity, utteranceId, 0));
  }

  @Override
  public final void onError(String utteranceId) {
    activity.runOnUiThread(new SpeechRunnable(activity, utteranceId, 1));
  }
}
