/*
 * Stages files shared into the app through Android send intents in a private inbox under the app's
 * files directory. Each share gets one folder named by a random UUID, holding the copied files
 * under their own UUIDs plus a metadata.json that lists id, name and size. stageSharedIntent fills
 * a folder and writes metadata.json last, so readPendingMetadata and readSharedFile treat a folder
 * without it as not ready. The other methods read the oldest pending share, return file bytes,
 * record or clear a save target in its metadata, and delete the folder. Each method that takes a
 * share id resolves it through getEntryDir first.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentInbox {
  /**
   * 10 MiB, that is 10 * 1024 * 1024 = 10,485,760 bytes. It is checked against the running total
   * of a whole share while copying, and against a single file when reading back.
   */
  private static final long MAX_FILE_BYTES = 10L * 1024L * 1024L;
  /**
   * Limit on entries already in the inbox root: with five present, a new share is refused until
   * one is deleted.
   */
  private static final int MAX_PENDING_SHARES = 5;
  private static final int MAX_SHARED_FILES = 5;
  private static final String INBOX_DIR = "document-inbox";

  /**
   * Compared with the lowercased text after the last dot of the display name.
   */
  public static final HashSet<String> ALLOWED_EXTENSIONS = new HashSet<>(
      Arrays.asList(
          "docx", "xlsx", "pdf", "png", "jpg", "jpeg", "tiff", "tif", "webp", "txt", "md", "csv"));

  public static void stageSharedIntent(Context context, Intent intent)
      throws IOException, JSONException {
    // Null intents and intents other than ACTION_SEND or ACTION_SEND_MULTIPLE return without
    // error, so a caller can pass every incoming intent.
    if (intent == null
        || (!Intent.ACTION_SEND.equals(intent.getAction())
            && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
      return;
    }

    ArrayList<Uri> uris = new ArrayList<>();
    if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
      ArrayList<Uri> shared = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      if (shared != null) {
        uris.addAll(shared);
      }
    } else {
      Uri shared = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      if (shared != null) {
        uris.add(shared);
      }
    }
    // Zero URIs, or more than five, fail before any folder is created, so nothing needs cleaning
    // up.
    if (uris.isEmpty() || uris.size() > MAX_SHARED_FILES) {
      throw new IOException("Bitte eine bis fünf unterstützte Dateien teilen.");
    }

    File root = new File(context.getFilesDir(), INBOX_DIR);
    // listFiles returns null when the root does not exist yet, which counts as no pending shares.
    // Every entry is counted, including folders still without metadata.json.
    File[] pending = root.listFiles();
    if (pending != null && pending.length >= MAX_PENDING_SHARES) {
      throw new IOException("Bitte zuerst die bereits geteilten Dateien übernehmen oder verwerfen.");
    }

    String shareId = UUID.randomUUID().toString();
    File shareDir = getEntryDir(context, shareId);
    // mkdirs also creates the inbox root on the first share. A false result aborts before the try
    // block, so no cleanup runs.
    if (!shareDir.mkdirs()) {
      throw new IOException("Die Dateiablage konnte nicht vorbereitet werden.");
    }

    try {
      JSONArray files = new JSONArray();
      // The size limit applies to all files of one share together.
      long totalSize = 0;
      for (Uri uri : uris) {
        // Only content URIs with an authority are read. Any other URI aborts the share, and the
        // catch below removes its folder.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || uri.getAuthority() == null) {
          throw new IOException("Bitte die Datei über die Teilen-Funktion einer App auswählen.");
        }
        String name;
        try (Cursor cursor =
            context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
          // The display name comes from the provider. A null cursor or an empty result leaves name
          // null, which is rejected next.
          name = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        // Rejects names over 200 chars, names starting with a dot, and any name containing a
        // slash, backslash, carriage return, line feed or NUL. (?s) lets the dot match line
        // breaks, so the whole string is scanned.
        if (name == null
            || name.length() > 200
            || name.startsWith(".")
            || name.matches("(?s).*[/\\\\\\r\\n\\x00].*")) {
          throw new IOException("Dieses Dateiformat oder dieser Dateiname wird nicht unterstützt.");
        }
        // For report.PDF this gives pdf. With no dot, lastIndexOf returns -1 and the whole
        // lowercased name is checked.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!ALLOWED_EXTENSIONS.contains(extension)) {
          throw new IOException("Dieses Dateiformat oder dieser Dateiname wird nicht unterstützt.");
        }

        String fileId = UUID.randomUUID().toString();
        // The stored file is named by a fresh UUID, never by the display name, which is kept only
        // in metadata.
        File destination = new File(shareDir, fileId);
        try (InputStream input = context.getContentResolver().openInputStream(uri);
            OutputStream output = new FileOutputStream(destination)) {
          if (input == null) {
            throw new IOException("Die geteilte Datei konnte nicht gelesen werden.");
          }
          byte[] buffer = new byte[64 * 1024];
          int read;
          while ((read = input.read(buffer)) != -1) {
            // totalSize keeps growing across files: a 6 MiB file followed by a 5 MiB file fails
            // partway through the second. The check comes before write, so the chunk that crosses
            // the limit is never stored.
            totalSize += read;
            if (totalSize > MAX_FILE_BYTES) {
              throw new IOException("Pro Freigabe sind höchstens 10 MB möglich.");
            }
            output.write(buffer, 0, read);
          }
        }
        // A zero-byte copy is refused. The length is read again for the metadata entry.
        if (destination.length() == 0) {
          throw new IOException("Die geteilte Datei ist leer.");
        }
        files.put(
            new JSONObject()
                .put("id", fileId)
                .put("name", name)
                .put("size", destination.length()));
      }

      JSONObject metadata = new JSONObject().put("id", shareId).put("files", files);
      Path metadataPath = new File(shareDir, "metadata.json").toPath();
      // metadata.json is written only after every file has been copied, so its presence marks a
      // complete share.
      Files.write(metadataPath, metadata.toString().getBytes(StandardCharsets.UTF_8));
    } catch (Exception error) {
      // Any failure removes the whole share folder, including files already copied, before the
      // exception propagates unchanged.
      deleteInboxEntry(context, shareId);
      throw error;
    }
  }

  /**
   * Deletes the plain files in the share folder, then the folder itself. Delete results are
   * ignored, and the folder stays if it holds a subdirectory.
   */
  public synchronized static void deleteInboxEntry(Context context, String shareId) throws IOException {
    File dir = getEntryDir(context, shareId);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          file.delete();
        }
      }
    }
    dir.delete();
  }

  public synchronized static String readPendingMetadata(Context context) {
    File root = new File(context.getFilesDir(), INBOX_DIR);
    File[] dirs = root.listFiles();
    if (dirs == null) {
      return null;
    }
    // Sorted oldest first by modification time, so the earliest complete share is returned first.
    Arrays.sort(dirs, Comparator.comparingLong(File::lastModified));
    for (File dir : dirs) {
      File metadata = new File(dir, "metadata.json");
      try {
        // Folders without metadata.json, such as one still being staged, are skipped, and so are
        // unreadable ones. Null means no share is ready.
        if (metadata.isFile()) {
          return new String(
              Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8);
        }
      } catch (IOException ignored) {
      }
    }
    return null;
  }

  public static byte[] readSharedFile(Context context, String shareId, String fileId)
      throws IOException {
    // fileId must be 36 characters of lowercase hex or hyphens, the shape of the UUIDs made during
    // staging. So it cannot name metadata.json or leave the folder.
    if (fileId == null || !fileId.matches("[a-f0-9-]{36}")) {
      throw new IOException("Ungültige Datei.");
    }
    File dir = getEntryDir(context, shareId);
    File file = new File(dir, fileId);
    // The share must be complete and the file at most 10 MiB before it is read whole into memory.
    if (!new File(dir, "metadata.json").isFile() || !file.isFile() || file.length() > MAX_FILE_BYTES) {
      throw new IOException("Die geteilte Datei ist nicht verfügbar.");
    }
    return Files.readAllBytes(file.toPath());
  }

  public synchronized static void writeTarget(Context context, String shareId, String targetJson)
      throws IOException, JSONException {
    File dir = getEntryDir(context, shareId);
    File metadataFile = new File(dir, "metadata.json");
    JSONObject metadata = new JSONObject(
        new String(Files.readAllBytes(metadataFile.toPath()), StandardCharsets.UTF_8));
    JSONObject target = new JSONObject(targetJson);
    // The target needs exactly four keys, a non-empty owner and customer, and one name per staged
    // file. A missing names array or files array throws JSONException.
    if (target.length() != 4
        || target.optString("owner").isEmpty()
        || target.optString("customer").isEmpty()
        || target.getJSONArray("names").length() != metadata.getJSONArray("files").length()) {
      throw new IOException("Ungültiges Speicherziel.");
    }
    // Once set, a target can only be written again unchanged. Owner, customer, project_id (missing
    // counts as empty) and the names text must all match, so repeating the same call succeeds.
    if (metadata.has("target")) {
      JSONObject existing = metadata.getJSONObject("target");
      if (!existing.getString("owner").equals(target.getString("owner"))
          || !existing.getString("customer").equals(target.getString("customer"))
          || !existing.optString("project_id").equals(target.optString("project_id"))
          || !existing.getJSONArray("names").toString().equals(target.getJSONArray("names").toString())) {
        throw new IOException("Das Speicherziel ist bereits festgelegt.");
      }
    }
    metadata.put("target", target);
    // Written to a temporary file first, then moved over metadata.json.
    File temporary = new File(dir, "metadata.tmp");
    // If this write fails, the old metadata.json is left untouched; the move then replaces it
    // whole.
    Files.write(temporary.toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
    Files.move(temporary.toPath(), metadataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public synchronized static void clearTarget(Context context, String shareId)
      throws IOException, JSONException {
    File dir = getEntryDir(context, shareId);
    File metadataFile = new File(dir, "metadata.json");
    JSONObject metadata = new JSONObject(
        new String(Files.readAllBytes(metadataFile.toPath()), StandardCharsets.UTF_8));
    // Removing an absent target is not an error, and the file is still rewritten. There is no
    // match check as in writeTarget, so a fixed target can be cleared and then set anew.
    metadata.remove("target");
    File temporary = new File(dir, "metadata.tmp");
    Files.write(temporary.toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
    Files.move(temporary.toPath(), metadataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static File getEntryDir(Context context, String shareId) throws IOException {
    // Share ids must have the UUID shape before any path is built. An IOException here aborts the
    // calling method.
    if (shareId == null || !shareId.matches("[a-f0-9-]{36}")) {
      throw new IOException("Ungültige Dateifreigabe.");
    }
    File root = new File(context.getFilesDir(), INBOX_DIR);
    File dir = new File(root, shareId);
    // The canonical folder must lie strictly inside the inbox root. Appending the separator
    // rejects the root itself and sibling names that merely start with the root's name.
    if (!dir.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
      throw new IOException("Ungültiger Dateipfad.");
    }
    return dir;
  }
}
