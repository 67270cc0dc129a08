/*
 * Carries out named method calls against the MainActivity given at construction and answers each
 * through the UpdateCallback with success, error or notImplemented. Many cases answer right away.
 * The save, recording, voice, driving and speech cases store the callback (and sometimes the call
 * arguments) on the activity and return without answering. A stored callback also blocks a second
 * request of the same kind until it is cleared. Every exception thrown inside the switch,
 * including the IllegalArgumentExceptions used to reject requests, is reported as error
 * "device_error" carrying the exception message.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.jaldaria.demo.DrivingRecognition;
import com.jaldaria.demo.MainActivity;
import com.jaldaria.demo.MobileRecordingService;
import com.jaldaria.demo.VoiceChatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class NativeMethodHandler implements MethodHandler {
    public final MainActivity activity;

    public NativeMethodHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void handleMethodCall(MethodCall call, UpdateCallback callback) {
        MainActivity ctx = this.activity;
        try {
            byte[] data;
            switch (call.method) {
                case "saveFile":
                    String fileName = (String) call.argument("name");
                    String mime = (String) call.argument("mime");
                    data = (byte[]) call.argument("data");
                    // Rejected when a save is already waiting (saveCallback set) or the data is
                    // missing or larger than 20,000,000 bytes. The name is also rejected when, as
                    // a whole, it is not the fixed prefix followed by lowercase letters, digits or
                    // hyphens and a png, csv, md or wav extension. For example, any uppercase
                    // letter in the name fails.
                    if (ctx.saveCallback != null || fileName == null || !fileName.matches("augentor-[a-z0-9-]+\\.(png|csv|md|wav)") || data == null || data.length > 20000000) {
                        throw new IllegalArgumentException("Die Datei kann momentan nicht gespeichert werden.");
                    }
                    // The data and callback stay on the activity while the create-document screen
                    // is shown under request code 71. Nothing is answered here.
                    ctx.pendingSaveData = data;
                    ctx.saveCallback = callback;
                    ctx.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType(mime).putExtra("android.intent.extra.TITLE", fileName), 71);
                    return;
                case "open":
                    Uri uri = Uri.parse((String) call.argument("url"));
                    String server = (String) call.argument("nextcloud_server");
                    // A fixed default server is used when the argument is absent.
                    if (server == null) {
                        server = "https://nextcloud.example";
                    }
                    // The URL is opened only when UrlPolicy accepts it for the given server.
                    // Otherwise the request fails with the rejection message.
                    if (UrlPolicy.isAllowed(uri.toString(), server)) {
                        ctx.startActivity(new Intent("android.intent.action.VIEW", uri));
                        callback.success(null);
                        return;
                    }
                    throw new IllegalArgumentException("Unzulässige Anmeldeadresse.");
                case "saveSession":
                    ctx.saveEncryptedSession((String) call.argument("value"));
                    callback.success(null);
                    return;
                case "loadSession":
                    callback.success(ctx.loadEncryptedSession());
                    return;
                case "directory":
                    // Only the path under the app's internal files directory is returned. The
                    // directory itself is not created here.
                    callback.success(new File(ctx.getFilesDir(), "mobile-v2").getAbsolutePath());
                    return;
                case "startRecording":
                    // Allowed when the activity is resumed, or for kind "chat" when the voice chat
                    // service is connected in the background. In both cases no recording callback
                    // may be stored and the service must not be recording.
                    if ((ctx.resumed || (VoiceChatService.isBackgroundConnected() && "chat".equals(call.argument("kind")))) && ctx.recordingCallback == null && !MobileRecordingService.recording) {
                        // The whole argument map is stored as the recording options.
                        ctx.recordingOptions = (Map) call.arguments;
                        ctx.recordingCallback = callback;
                        // Without the permission, the callback and options stay stored while
                        // permission request 70 is shown.
                        if (ctx.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            ctx.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 70);
                            return;
                        } else {
                            ctx.startRecordingService();
                            return;
                        }
                    }
                    throw new IllegalArgumentException("Eine Aufnahme läuft bereits oder die App ist im Hintergrund.");
                case "startVoiceSession":
                    // Needs a resumed activity, no stored voice callback and no running recording.
                    // The callback and options are stored before the permissions are checked.
                    if (ctx.resumed && ctx.voiceCallback == null && !MobileRecordingService.recording) {
                        ctx.voiceCallback = callback;
                        ctx.voiceOptions = (Map) call.arguments;
                        ArrayList permissions = new ArrayList();
                        if (ctx.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            permissions.add("android.permission.RECORD_AUDIO");
                        }
                        // On Android 13 and later the notification permission is asked for at most
                        // once. The preference is set before the request, so a refusal is not
                        // asked again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ctx.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED && !ctx.getPreferences(Context.MODE_PRIVATE).getBoolean("voice_notification_requested", false)) {
                            ctx.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("voice_notification_requested", true).apply();
                            permissions.add("android.permission.POST_NOTIFICATIONS");
                        }
                        if (permissions.isEmpty()) {
                            ctx.startVoiceChat();
                            return;
                        } else {
                            // The callback stays stored while permission request 74 is shown, and
                            // microphonePending marks that the start is still waiting.
                            ctx.microphonePending = true;
                            ctx.requestPermissions((String[]) permissions.toArray(new String[0]), 74);
                            return;
                        }
                    }
                    throw new IllegalArgumentException("Sprachchat ist gerade nicht verfügbar.");
                case "stopVoiceSession":
                    // A still-waiting voice start gets a "voice_stopped" error so its caller gets
                    // an answer. Speech and the chat are then stopped, and the call succeeds even
                    // when nothing was running.
                    if (ctx.voiceCallback != null) {
                        ctx.voiceCallback.error("voice_stopped", "Sprachchat beendet.", null);
                        ctx.voiceCallback = null;
                        ctx.voiceOptions = null;
                    }
                    ctx.stopSpeech();
                    VoiceChatService.stopChat(ctx);
                    callback.success(null);
                    return;
                case "voiceSessionStatus":
                    callback.success(VoiceChatService.isConnected());
                    return;
                case "microphones":
                    ArrayList microphones = new ArrayList();
                    // Only input devices are listed. Each is returned as a map of id and product
                    // name.
                    AudioDeviceInfo[] devices = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getDevices(AudioManager.GET_DEVICES_INPUTS);
                    int length = devices.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            AudioDeviceInfo device = devices[i];
                            HashMap microphone = new HashMap();
                            // The id comes from AudioDeviceInfo.getId().
                            microphone.put("id", device.getId());
                            microphone.put("name", device.getProductName().toString());
                            microphones.add(microphone);
                            i++;
                        } else {
                            callback.success(microphones);
                            return;
                        }
                    }
                case "stopRecording":
                    // Only a static flag is set. Success is answered at once, without waiting for
                    // the recording to end.
                    MobileRecordingService.stopping = true;
                    callback.success(null);
                    return;
                case "recordingStatus":
                    callback.success(MobileRecordingService.status());
                    return;
                case "setScreenAwake":
                    ctx.keepScreenOn = Boolean.TRUE.equals(call.argument("enabled"));
                    ctx.updateKeepScreenOn();
                    callback.success(null);
                    return;
                case "localRecordings":
                    // The loaded recordings are sent as their toString() text.
                    callback.success(MobileRecordingService.loadRecordings(ctx).toString());
                    return;
                case "installUpdate":
                    // The callback is handed to UpdateInstaller and is not answered here.
                    UpdateInstaller.install(ctx, (Map) call.arguments, callback);
                    return;
                case "drivingStatus":
                    callback.success(DrivingRecognition.getStatus(ctx));
                    return;
                case "setDrivingDetection":
                    // Needs a resumed activity and no driving callback already stored. Otherwise
                    // the call fails with the unavailable message.
                    if (ctx.resumed && ctx.drivingCallback == null) {
                        if (Boolean.TRUE.equals(call.argument("enabled"))) {
                            ctx.drivingCallback = callback;
                            if (DrivingRecognition.hasActivityPermission(ctx)) {
                                // The callback is read back from the activity, and nothing runs if
                                // that stored value is null.
                                callback = ctx.drivingCallback;
                                if (callback == null) {
                                    return;
                                }
                                DrivingRecognition.setEnabled(ctx, true, new CallbackConsumer(ctx, callback, 0), new CallbackConsumer(ctx, callback, 1));
                                return;
                            }
                            // Without the permission, the callback stays stored while permission
                            // request 73 is shown.
                            ctx.requestPermissions(new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 73);
                            return;
                        }
                        // Disabling stores no callback and asks for no permission.
                        DrivingRecognition.setEnabled(ctx, false, new CallbackConsumer(ctx, callback, 0), new CallbackConsumer(ctx, callback, 1));
                        return;
                    }
                    throw new IllegalArgumentException("Die Einstellung ist gerade nicht verfügbar.");
                case "pendingShare":
                    callback.success(DocumentInbox.readPendingMetadata(ctx));
                    return;
                case "bindShare":
                    DocumentInbox.writeTarget(ctx, (String) call.argument("share"), (String) call.argument("target"));
                    callback.success(null);
                    return;
                case "clearShareTarget":
                    DocumentInbox.clearTarget(ctx, (String) call.argument("share"));
                    callback.success(null);
                    return;
                case "discardShare":
                    DocumentInbox.deleteInboxEntry(ctx, (String) call.argument("share"));
                    callback.success(null);
                    return;
                case "readSharedFile":
                    // The file is read on a separate thread named "document-read", and that task
                    // gets the callback.
                    new Thread(new SharedFileReadTask(ctx, (String) call.argument("share"), (String) call.argument("file"), callback), "document-read").start();
                    return;
                case "readAloudAvailable":
                    callback.success(ctx.speechReady);
                    return;
                case "speak":
                    String text = (String) call.argument("text");
                    // Requires an initialised speech engine (speechReady), a foreground app or
                    // background voice chat, and at most 30000 characters.
                    if ((ctx.resumed || VoiceChatService.isBackgroundConnected()) && ctx.speechReady && text != null && text.length() <= 30000) {
                        // Use the voice-communication usage while an active voice session routes audio that way
                        boolean communicationRoute = false;
                        VoiceChatService service = VoiceChatService.instance;
                        if (service != null) {
                            AudioGuard state = service.audioGuard;
                            if (state != null) {
                                boolean active;
                                // Locks the guard object only while its active flag is read.
                                synchronized (state) {
                                    active = state.active;
                                }
                                if (active) {
                                    MicrophoneSelector route = service.audioSession;
                                    communicationRoute = route != null && route.communicationMode;
                                }
                            }
                        }
                        // Voice-communication usage is chosen only when the guard is active and
                        // the service's audio session is in communication mode. Otherwise media
                        // usage is set.
                        ctx.textToSpeech.setAudioAttributes(new AudioAttributes.Builder().setUsage(communicationRoute ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                        VoiceChatService.resetTimeout();
                        // Any ongoing speech is stopped before the new callback and a fresh random
                        // utterance id are stored.
                        ctx.stopSpeech();
                        ctx.speechCallback = callback;
                        ctx.utteranceId = UUID.randomUUID().toString();
                        // Split the text into pieces the speech engine accepts
                        int chunkSize = Math.min(3000, TextToSpeech.getMaxSpeechInputLength() - 1);
                        // Rounds up, so the last chunk takes the rest. Example: 7000 characters
                        // with a chunk size of 3000 give (7000 + 2999) / 3000 = 3 chunks of 3000,
                        // 3000 and 1000 characters.
                        ctx.speechChunks = new String[((text.length() + chunkSize) - 1) / chunkSize];
                        int chunk = 0;
                        String[] chunks;
                        while (true) {
                            chunks = ctx.speechChunks;
                            if (chunk >= chunks.length) {
                                break;
                            }
                            chunks[chunk] = text.substring(chunk * chunkSize, Math.min(text.length(), (chunk + 1) * chunkSize));
                            chunk++;
                        }
                        ctx.speechIndex = 0;
                        // Empty text gives zero chunks. The call succeeds at once and the stored
                        // speech state is cleared.
                        if (chunks.length == 0) {
                            if (ctx.speechCallback != null) {
                                ctx.speechCallback.success(null);
                            }
                            ctx.speechCallback = null;
                            ctx.utteranceId = null;
                            return;
                        }
                        ctx.speakNext();
                        return;
                    }
                    // The same message is used when any of the conditions fails, including null or
                    // over-long text.
                    throw new IllegalArgumentException("Eine lokale deutsche Vorlesestimme ist nicht verfügbar.");
                case "stopSpeech":
                    ctx.stopSpeech();
                    callback.success(null);
                    return;
                default:
                    callback.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // Turns any exception from the cases into a "device_error" answer carrying the
            // exception message.
            callback.error("device_error", e.getMessage(), null);
        }
    }
}
