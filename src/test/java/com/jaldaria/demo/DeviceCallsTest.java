/*
 * Robolectric tests that drive MainActivity's method calls through DartStandIn and check what
 * happens on the device. They cover saving through a document picker, the login URL rule,
 * encrypted session storage and the shared-file inbox. They also cover downloading and installing
 * an update from a local HTTP server, the update provider, speech, the keep-screen-on flag and the
 * microphone list. Shared files come from the SharedFiles provider registered in setUp, and
 * waitFor idles the main looper while background work finishes.
 */
package com.jaldaria.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Security;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import unnamed.AndroidKeyStoreProvider;
import unnamed.DocumentInbox;
import unnamed.UpdateState;
import unnamed.UrlPolicy;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
  /**
   * The same URI that UpdateTask builds from the package name; the installer intent and the
   * provider checks use it.
   */
  static final Uri APK = Uri.parse("content://com.jaldaria.demo.updates/augentor-dev.apk");
  Context app;

  /** A sharing app: content://test.files/<name> is cacheDir/<name>. */
  public static final class SharedFiles extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Returns one row whose first column is the file's last path segment, whatever projection is
     * asked for.
     */
    @Override public Cursor query(Uri uri, String[] c, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(c);
      cursor.addRow(new Object[] {uri.getLastPathSegment()});
      return cursor;
    }
    /**
     * Opens the cache file read-only; shared must have written it first, or open throws
     * FileNotFoundException.
     */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }
    /**
     * Type, insert, delete and update do nothing and return null or 0.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Before
  public void setUp() {
    // The flag is static and outlives a test in the same JVM. If a test left it true, later
    // installUpdate calls would be refused as already running.
    UpdateState.inProgress = false;
    app = RuntimeEnvironment.getApplication();
    // Registers SharedFiles under the test.files authority, so the URIs from shared resolve
    // through the content resolver.
    Robolectric.buildContentProvider(SharedFiles.class).create("test.files");
  }

  Uri shared(String name, byte[] content) throws IOException {
    Files.write(new File(app.getCacheDir(), name).toPath(), content);
    return Uri.parse("content://test.files/" + name);
  }

  static Intent send(Uri uri) {
    return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri);
  }

  /**
   * Polls up to 250 times with 20 ms sleeps, about 5 seconds. It idles the main looper each round
   * so that results posted from other threads run; the final assert fails the test on timeout.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  String refused(Intent intent) {
    // Calls DocumentInbox directly, without an activity, and returns the message of the
    // IOException it must throw.
    return assertThrows(IOException.class, () -> DocumentInbox.stageSharedIntent(app, intent)).getMessage();
  }

  static JSONObject pending(DartStandIn dart) throws Exception {
    // pendingShare answers a JSON string while a share is pending.
    return new JSONObject((String) dart.call("pendingShare", null).value);
  }

  @Test
  public void saveFile() throws Exception {
    MainActivity activity = start();
    DartStandIn dart = DartStandIn.attach(activity);
    Map<String, Object> args = Map.of("name", "augentor-report-1.csv", "mime", "text/csv", "data", new byte[] {1, 2});
    // Uses send rather than call, because the answer waits for the picker result and stays
    // unanswered here.
    DartStandIn.Answer saved = dart.send("saveFile", args);
    var picker = shadowOf(activity).getNextStartedActivityForResult();
    // The picker must be started with request code 71, which the onActivityResult calls below
    // answer.
    assertEquals(71, picker.requestCode);
    assertEquals("augentor-report-1.csv", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
    // A second save while the first picker is still open is refused with device_error.
    assertEquals("device_error", dart.call("saveFile", args).error.code);
    File target = new File(app.getCacheDir(), "out.csv");
    // Returning a file URI makes the app write the pending bytes there and answer the first call.
    activity.onActivityResult(71, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
    assertNull(saved.await().error);
    assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(target.toPath()));
    DartStandIn.Answer cancelled = dart.send("saveFile", args);
    // A cancelled picker is answered with save_failed and the German cancel message.
    activity.onActivityResult(71, Activity.RESULT_CANCELED, null);
    assertEquals("save_failed", cancelled.await().error.code);
    assertEquals("Speichern abgebrochen.", cancelled.error.getMessage());
    // A name with a parent-directory segment is refused with device_error.
    assertEquals("device_error", dart.call("saveFile", Map.of("name", "../x.csv", "data", new byte[1])).error.code);
  }

  @Test
  public void open() {
    MainActivity activity = start();
    DartStandIn dart = DartStandIn.attach(activity);
    // Accepted because the login host matches the server argument; the started activity carries
    // that host.
    assertTrue(dart.call("open", Map.of("url", "https://cloud.example.org/login", "nextcloud_server", "https://cloud.example.org")).answered);
    assertEquals("cloud.example.org", shadowOf(activity).getNextStartedActivity().getData().getHost());
    // Without a server argument, this login address is still expected to be accepted.
    assertNull(dart.call("open", Map.of("url", "https://nextcloud.example/login")).error);
    // A host that matches neither case is refused with the German message.
    DartStandIn.Answer other = dart.call("open", Map.of("url", "https://evil.example/login"));
    assertEquals("device_error", other.error.code);
    assertEquals("Unzulässige Anmeldeadresse.", other.error.getMessage());
  }

  @Test
  public void urlPolicyCases() {
    String server = "https://cloud.example.org";
    // An explicit 443 equals the default 443 that port() gives the https base.
    assertTrue(UrlPolicy.isAllowed("https://cloud.example.org:443/a", server));
    // Plain http fails the scheme check.
    assertFalse(UrlPolicy.isAllowed("http://cloud.example.org/a", server));
    // 8443 differs from the base's default of 443.
    assertFalse(UrlPolicy.isAllowed("https://cloud.example.org:8443/a", server));
    // Hosts are compared whole, so a longer host that starts with the server name fails.
    assertFalse(UrlPolicy.isAllowed("https://cloud.example.org.evil.example/a", server));
    // The text before @ is user info, and the parsed host is the part after it, so the host check
    // fails.
    assertFalse(UrlPolicy.isAllowed("https://cloud.example.org@evil.example/a", server));
    // The space makes the URI constructor throw, which isAllowed turns into false.
    assertFalse(UrlPolicy.isAllowed("https://cloud example/", server));
  }

  @Test
  public void session() {
    // Puts AndroidKeyStoreProvider in place of any provider named AndroidKeyStore, so key store
    // lookups in the test JVM resolve to it.
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
    MainActivity activity = start();
    DartStandIn dart = DartStandIn.attach(activity);
    // With nothing stored, loadSession answers an empty string.
    assertEquals("", dart.call("loadSession", null).value);
    String cookie = "__Host-augentor_dev=abcdefghij0123456789_-xyz";
    assertNull(dart.call("saveSession", Map.of("value", cookie)).error);
    String stored = activity.getSharedPreferences("mobile-v2-session", 0).getString("encrypted", "");
    // The stored preference must be non-empty and must not contain the cookie's value in plain
    // text.
    assertFalse(stored.isEmpty() || stored.contains("abcdefghij"));
    assertEquals(cookie, dart.call("loadSession", null).value);
    // Saving an empty value clears the session, so the next load is empty again.
    dart.call("saveSession", Map.of("value", ""));
    assertEquals("", dart.call("loadSession", null).value);
    assertEquals("Ungültige Sitzung.", dart.call("saveSession", Map.of("value", "__Host-augentor_dev=short")).error.getMessage());
  }

  @Test
  public void shares() throws Exception {
    // The activity starts with a one-file share; the app stages it and then raises shareAvailable.
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, send(shared("a.txt", "Hallo".getBytes()))).setup();
    DartStandIn dart = DartStandIn.attach(controller.get());
    waitFor(() -> dart.events.contains("shareAvailable"));
    JSONObject meta = pending(dart);
    String share = meta.getString("id");
    JSONObject file = meta.getJSONArray("files").getJSONObject(0);
    assertEquals("a.txt", file.getString("name"));
    // "Hallo" is 5 bytes.
    assertEquals(5, file.getLong("size"));
    // The target is passed as a JSON string, and pendingShare then echoes it under target.
    dart.call("bindShare", Map.of("share", share, "target", "{\"owner\":\"u1\",\"customer\":\"k1\",\"project_id\":\"\",\"names\":[\"a.txt\"]}"));
    assertEquals("k1", pending(dart).getJSONObject("target").getString("customer"));
    dart.call("clearShareTarget", Map.of("share", share));
    assertFalse(pending(dart).has("target"));
    assertArrayEquals("Hallo".getBytes(), (byte[]) dart.call("readSharedFile", Map.of("share", share, "file", file.getString("id"))).value);
    // A file id with a parent-directory segment is refused as "Ungültige Datei.".
    assertEquals("Ungültige Datei.", dart.call("readSharedFile", Map.of("share", share, "file", "../x")).error.getMessage());
    dart.call("discardShare", Map.of("share", share));
    assertNull(dart.call("pendingShare", null).value);

    ArrayList<Uri> two = new ArrayList<>(List.of(shared("b.pdf", new byte[3]), shared("c.csv", new byte[4])));
    // newIntent delivers a second share to the running activity, and its shareAvailable makes the
    // event count 2.
    controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
    waitFor(() -> dart.events.size() == 2);
    assertEquals(2, pending(dart).getJSONArray("files").length());
    // An .exe share gets a toast rather than an answer, and the inbox keeps only the two-file
    // share.
    controller.newIntent(send(shared("x.exe", new byte[1])));
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Dieses Dateiformat oder dieser Dateiname wird nicht unterstützt.", ShadowToast.getTextOfLatestToast());
    assertEquals(1, new File(app.getFilesDir(), "document-inbox").list().length);
  }

  @Test
  public void inboxLimitsAndIds() throws Exception {
    ArrayList<Uri> six = new ArrayList<>();
    for (int i = 0; i < 6; i++) six.add(shared(i + ".txt", new byte[1]));
    // Six files break the one-to-five rule.
    assertEquals("Bitte eine bis fünf unterstützte Dateien teilen.", refused(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, six)));
    // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over the per-share limit.
    assertEquals("Pro Freigabe sind höchstens 10 MB möglich.", refused(send(shared("big.pdf", new byte[10 * 1024 * 1024 + 1]))));
    // A file URI, as opposed to a content URI, is refused.
    assertEquals("Bitte die Datei über die Teilen-Funktion einer App auswählen.", refused(send(Uri.fromFile(new File(app.getCacheDir(), "0.txt")))));
    // None of the refused intents left an entry behind.
    assertEquals(0, new File(app.getFilesDir(), "document-inbox").list().length);
    // Five single-file shares are staged, and the sixth is then refused until earlier ones are
    // taken or discarded.
    for (int i = 0; i < 5; i++) DocumentInbox.stageSharedIntent(app, send(six.get(i)));
    assertEquals("Bitte zuerst die bereits geteilten Dateien übernehmen oder verwerfen.", refused(send(six.get(5))));
    // An entry id that climbs out of the inbox directory is refused.
    assertEquals("Ungültige Dateifreigabe.", assertThrows(IOException.class, () -> DocumentInbox.getEntryDir(app, "../../shared_prefs")).getMessage());
  }

  @Test
  public void installUpdate() throws Exception {
    byte[] apk = "APK-Inhalt".getBytes();
    CountDownLatch release = new CountDownLatch(1);
    // Port 0 lets the system choose a free port, which base reads back.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/app.apk", exchange -> {
      exchange.sendResponseHeaders(200, apk.length);
      exchange.getResponseBody().write(apk);
      exchange.close();
    });
    // Blocks until release is counted down, holding the download open so that a second install can
    // be tried meanwhile; it then answers 500.
    server.createContext("/slow", exchange -> {
      try { release.await(); } catch (InterruptedException ignored) { }
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      MainActivity activity = start();
      DartStandIn dart = DartStandIn.attach(activity);
      DartStandIn.Answer ok = dart.call("installUpdate", Map.of("url", base + "/app.apk"));
      // call waits for the answer, which comes only after the background download and the
      // UI-thread install step.
      assertTrue(ok.answered && ok.error == null);
      Intent installer = shadowOf(activity).getNextStartedActivity();
      assertEquals(APK, installer.getData());
      assertEquals("application/vnd.android.package-archive", installer.getType());
      // The installer must be granted read permission on the provider URI.
      assertNotEquals(0, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
      ContentResolver resolver = activity.getContentResolver();
      try (InputStream input = resolver.openInputStream(APK)) {
        assertArrayEquals(apk, input.readAllBytes());
      }
      // The provider's row has the name in column 0 and the size in column 1.
      try (Cursor cursor = resolver.query(APK, null, null, null, null)) {
        assertTrue(cursor.moveToFirst());
        assertEquals("augentor-dev.apk", cursor.getString(0));
        assertEquals(apk.length, cursor.getLong(1));
      }
      // An unregistered path gets the HTTP server's 404, so reading the stream throws and the
      // answer is update_failed.
      assertEquals("update_failed", dart.call("installUpdate", Map.of("url", base + "/missing")).error.code);
      DartStandIn.Answer slow = dart.send("installUpdate", Map.of("url", base + "/slow"));
      // While the slow download keeps the in-progress flag set, a new install is refused.
      assertEquals("Ein Update läuft bereits.", dart.call("installUpdate", Map.of("url", base + "/app.apk")).error.getMessage());
      release.countDown();
      // Once released, the slow request gets 500 and the download fails.
      assertEquals("update_failed", slow.await().error.code);
    } finally {
      // A second countDown leaves a zero count unchanged, and it frees the handler thread if an
      // assertion failed earlier.
      release.countDown();
      server.stop(0);
    }
  }

  @Test
  public void updateProviderRefuses() throws Exception {
    // Creates the file first, so the refusals below cannot be due to a missing file.
    File apk = new File(app.getCacheDir(), "updates/augentor-dev.apk");
    apk.getParentFile().mkdirs();
    Files.write(apk.toPath(), new byte[] {1});
    ContentResolver resolver = app.getContentResolver();
    // The same path with a query string appended.
    Uri other = Uri.parse(APK + "?v=2");
    assertNull(resolver.query(other, null, null, null, null));
    assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(other));
    // Opening the canonical URI for writing is refused.
    assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(APK, "w"));
    assertThrows(UnsupportedOperationException.class, () -> resolver.insert(APK, new ContentValues()));
  }

  @Test
  public void speak() {
    // Makes German available in the shadow speech engine.
    ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
    MainActivity activity = start();
    DartStandIn dart = DartStandIn.attach(activity);
    assertEquals(false, dart.call("readAloudAvailable", null).value);
    // Speech is reported unavailable until the init listener reports success.
    shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    assertEquals(true, dart.call("readAloudAvailable", null).value);
    DartStandIn.Answer spoken = dart.call("speak", Map.of("text", "a".repeat(7000)));
    assertTrue(spoken.answered && spoken.error == null);
    List<Integer> lengths = shadowOf(activity.textToSpeech).getSpokenTextList().stream().map(String::length).toList();
    // 7000 characters are spoken as 3000 + 3000 + 1000.
    assertEquals(List.of(3000, 3000, 1000), lengths);
    // Empty text is answered at once, without error.
    DartStandIn.Answer empty = dart.send("speak", Map.of("text", ""));
    assertTrue(empty.answered && empty.error == null);
    // The stop is posted to the main looper, and the test expects the following speak call to be
    // answered with speech_stopped.
    new Handler(Looper.getMainLooper()).post(() -> dart.send("stopSpeech", null));
    assertEquals("speech_stopped", dart.send("speak", Map.of("text", "Hallo")).error.code);
  }

  @Test
  public void screenAwake() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    DartStandIn.attach(controller.get()).call("setScreenAwake", Map.of("enabled", true));
    int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    assertEquals(flag, controller.get().getWindow().getAttributes().flags & flag);
    controller.pause();
    // Pausing the activity clears the keep-screen-on flag.
    assertEquals(0, controller.get().getWindow().getAttributes().flags & flag);
  }

  @Test
  public void microphones() {
    MainActivity activity = start();
    AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build();
    shadowOf(activity.getSystemService(AudioManager.class)).setInputDevices(List.of(mic));
    Object answer = DartStandIn.attach(activity).call("microphones", null).value;
    // Each input device becomes a map of its id and product name.
    assertEquals(List.of(Map.of("id", mic.getId(), "name", mic.getProductName().toString())), answer);
  }
}
