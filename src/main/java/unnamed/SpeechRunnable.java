package unnamed;

import com.jaldaria.demo.MainActivity;

/**
 * On the UI thread, the end of an utterance: kind 0 done, kind 1 failed. An utterance other than
 * the current one is ignored.
 */
public final class SpeechRunnable implements Runnable {

  public final MainActivity activity;
  public final String utteranceId;
  public final int kind;

  public SpeechRunnable(MainActivity activity, String utteranceId, int kind) {
    this.activity = activity;
    this.utteranceId = utteranceId;
    this.kind = kind;
  }

  @Override
  public final void run() {
    final MainActivity ctx = this.activity;
    if (!utteranceId.equals(ctx.utteranceId)) {
      return;
    }
    switch (this.kind) {
      case 0:
        // The next chunk is spoken under the same utterance id; after the last, the call succeeds.
        if (ctx.speechIndex + 1 < ctx.speechChunks.length) {
          ctx.speechIndex++;
          ctx.speakNext();
          return;
        }
        if (ctx.speechCallback != null) {
          ctx.speechCallback.success(null);
        }
        break;
      default:
        if (ctx.speechCallback != null) {
          ctx.speechCallback.error("speech_error", "Vorlesen nicht verfügbar.", null);
        }
        break;
    }
    ctx.speechCallback = null;
    ctx.utteranceId = null;
  }
}
