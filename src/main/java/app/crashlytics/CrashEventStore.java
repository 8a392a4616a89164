/*
 * Persists crash events as JSON files, one directory per session, and keeps each session's event
 * count within a configured cap. persistEvent encodes the event, names its file from a
 * per-instance counter, writes it with writeFile, then lists and trims that session's event files.
 * The static helpers do UTF-8 file reads and writes and bulk deletes, and listSessionFiles gathers
 * native and report files in one ordered list.
 */
package app.crashlytics;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.SettingsProvider;
import app.config.SettingsSource;
import app.json.JsonEncoder;
import app.report.CrashEvent;
import app.serialization.EncoderHolder;
import app.util.FileNames;

public final class CrashEventStore {

  public static final int MAX_CACHED_SESSIONS = 15;

  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final EncoderHolder encoder = new EncoderHolder();
  public static final SessionFileComparator sessionComparator = new SessionFileComparator();
  public static final FileNameComparator nameComparator = new FileNameComparator();
  public final FileStore fileStore;
  public final SettingsSource settings;

  /**
   * Every persistEvent call on this store shares this counter, and getAndIncrement gives each
   * event a distinct number even across threads.
   */
  public final AtomicInteger eventCounter = new AtomicInteger(0);

  public CrashEventStore(FileStore store, SettingsProvider settings) {
    fileStore = store;
    this.settings = settings;
  }

  public static void deleteFiles(List<File> files) {
    for (File file : files) file.delete();
  }

  public static String readFile(File file) throws IOException {
    var bytes = new byte[8192];
    var output = new ByteArrayOutputStream();
    try (FileInputStream input = new FileInputStream(file)) {
      while (true) {
        int read = input.read(bytes);
        if (read <= 0) break;
        output.write(bytes, 0, read);
      }
    }
    // The bytes are decoded only once, after the loop, so a multi-byte character split across two
    // 8192-byte reads stays intact.
    return new String(output.toByteArray(), UTF_8);
  }

  public static void writeFile(File f, String content) throws IOException {
    try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), UTF_8)) {
      writer.write(content);
    }
  }

  public final ArrayList<File> listSessionFiles() {
    var files = new ArrayList<File>();
    files.addAll(FileStore.toList(fileStore.nativeDir.listFiles()));
    files.addAll(FileStore.toList(fileStore.nativeSessionDir.listFiles()));
    // Native files are sorted among themselves, and report files are sorted separately and
    // appended, so every report file comes after all native ones.
    Collections.sort(files, sessionComparator);
    var reportFiles = FileStore.toList(fileStore.reportsDir.listFiles());
    Collections.sort(reportFiles, sessionComparator);
    files.addAll(reportFiles);
    return files;
  }

  public final void persistEvent(CrashEvent event, String sessionId, boolean added) {
    FileStore store = fileStore;
    int maxEvents = ((SettingsProvider) settings).getSettings().sessionData.maxCachedEvents;

    JsonEncoder jsonEncoder = EncoderHolder.ENCODER;
    StringWriter writer = new StringWriter();
    try {
      jsonEncoder.encode(event, writer);
    } catch (IOException e) {
      // ignored
    }
    String data = writer.toString();
    int num = eventCounter.getAndIncrement();
    // The number is zero-padded to ten digits, so 7 becomes 0000000007; added events also get an
    // underscore suffix.
    String id = String.format(Locale.US, "%010d", num);
    String suf = added ? "_" : "";
    String name = FileNames.create("event", id, suf);
    // A failed write is only logged, and the trimming below still runs.
    try {
      File file = store.eventFile(sessionId, name);
      writeFile(file, data);
    } catch (IOException e) {
      Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
    }

    var filter = new EventFileFilter();
    File dir = new File(store.sessionsDir, sessionId);
    // On a missing directory listFiles returns null, so the directory is created first.
    dir.mkdirs();
    List<File> files = FileStore.toList(dir.listFiles(filter));
    Collections.sort(files, new EventFileComparator());

    // drop the oldest events beyond the configured limit
    int count = files.size();
    // With 18 matching files and maxEvents 15, the first 3 in comparator order are deleted and the
    // loop returns at the fourth.
    for (File file : files) {
      if (count <= maxEvents) return;
      FileStore.deleteFile(file);
      count--;
    }
  }
}
