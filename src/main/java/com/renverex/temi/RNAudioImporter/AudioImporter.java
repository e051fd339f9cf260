package com.renverex.temi.RNAudioImporter;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.ReactContext;
import com.renverex.mobileapps.audioplayer.AudioPlayer;
import com.renverex.temi.DaggerAppComponent;
import com.renverex.temi.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

/**
 * Only one instance is meant to exist; importFile is synchronized so imports run one at a time and
 * share the single audioPlayer track.
 */
@Singleton
public class AudioImporter {
  @Inject AudioPlayer audioPlayer;
  private final String APP_DIR = "Temi";
  private HashSet<String> mimeTypeSet;

  /**
   * The field audioPlayer is filled by injection here, so it is null until the component's inject
   * call returns.
   */
  public AudioImporter(HashSet<String> mimeTypeSet) throws IOException {
    this.mimeTypeSet = mimeTypeSet;
    DaggerAppComponent.builder().build().inject(this);
  }

  /**
   * Copies the contents located at the Uri to a location in the App Directory
   * and reports the result to the RNAudioImporter module.
   *
   * Will only be called again after this completes.
   * @param context React context
   * @param fileUri Uri to copy data from
   * @param mimeType mimeType of the uri
   * @param sourceApplication application the import came from
   */
  public synchronized void importFile(ReactContext context, Uri fileUri, String mimeType, String sourceApplication) {
    RNAudioImporterModule rnAudioImporterModule = context.getNativeModule(RNAudioImporterModule.class);
    rnAudioImporterModule.notifyImportStarted();

    File temporaryFile;
    // The type the content resolver reports wins over the caller's mimeType; the caller's value is
    // only used when the resolver returns null. A null uri is left to the failure check below.
    String uriMimeType = fileUri != null ? context.getContentResolver().getType(fileUri) : null;
    if (uriMimeType != null) {
      mimeType = uriMimeType;
    }

    try {
      // Every rejected or failed import still sends a completion event, so the module's
      // isImporting flag is always cleared after notifyImportStarted.
      if (fileUri == null || !mimeTypeSet.contains(mimeType) || !audioPlayer.isValidAudioFile(context, fileUri)) {
        rnAudioImporterModule.notifyImportFailure(sourceApplication);
        return;
      }
      temporaryFile = copyFileToTemporaryLocationInAppDirectory(context, fileUri, mimeType);
      // The copied file is loaded as the player's track to read its duration; a zero or negative
      // duration counts as a failed import.
      if (audioPlayer.setTrack(temporaryFile.getAbsolutePath(), null)) {
        double duration = audioPlayer.getDuration();
        if (duration > 0) {
          rnAudioImporterModule.notifyImportSuccess(temporaryFile.getAbsolutePath(), duration, sourceApplication);
        } else {
          rnAudioImporterModule.notifyImportFailure(sourceApplication);
        }
      } else {
        rnAudioImporterModule.notifyImportFailure(sourceApplication);
      }
    } catch (Exception exception) {
      rnAudioImporterModule.notifyImportFailure(sourceApplication);
      RaygunClient.send(exception);
    }
  }

  /**
   * Returns a file in the app directory from the uri.
   * @param context The current react context
   * @param fileUri file Uri to copy data from
   * @param mimeType mimeType of the uri
   * @return the generated file
   * @throws IOException Throws exception on file read/write error
   */
  private File copyFileToTemporaryLocationInAppDirectory(ReactContext context, Uri fileUri, String mimeType) throws IOException {
    // Copies go through a 1024-byte buffer; only the bytes actually read are written on each pass.
    byte[] buffer = new byte[1024];

    File appDirectory = new File(MainApplication.getAppContext().getFilesDir().getPath(), APP_DIR);
    if (!appDirectory.exists()) {
      appDirectory.mkdirs();
    }

    String fileNameWithExtension = getFileNameWithExtensionFromUri(context, fileUri, mimeType);
    // An existing file with the same name is reused and overwritten, so two imports of the same
    // display name share one path.
    File newFile = new File(appDirectory.getAbsoluteFile() + File.separator + fileNameWithExtension);
    // Rejects names that escape the app directory, e.g. "../x.mp3" resolves to the parent and
    // throws before any bytes are written.
    if (!newFile.getCanonicalPath().startsWith(appDirectory.getCanonicalPath() + File.separator)) {
      throw new IOException("File name resolves outside of the app directory");
    }
    if (!newFile.exists()) {
      newFile.createNewFile();
    }

    InputStream input = context.getContentResolver().openInputStream(fileUri);
    OutputStream output = new FileOutputStream(newFile);

    int bytesRead = 0;
    try {
      // The loop stops on a read of 0 or -1 (end of stream).
      while ((bytesRead = input.read(buffer)) > 0) {
        output.write(buffer, 0, bytesRead);
      }
    } finally {
      // Both streams are closed whether or not the copy succeeds.
      output.close();
      input.close();
    }

    return newFile;
  }

  /**
   * Get the file name from the URI, adding the file extension if it does not exist
   * @param context the react context
   * @param uri file data uri
   * @param mimeType mime type of uri
   * @return new name
   */
  private String getFileNameWithExtensionFromUri(ReactContext context, Uri uri, String mimeType) {
    String name = null;
    // Prefers the provider's DISPLAY_NAME column; without a cursor or a name it falls back to the
    // last segment of the uri path.
    Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
    if (returnCursor != null) {
      try {
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        name = returnCursor.getString(nameIndex);
      } finally {
        returnCursor.close();
      }
    }
    if (name == null) {
      name = new File(uri.getPath()).getName();
    }
    if (name != null) {
      // Keeps only the last path segment, so a provider name such as "a/b.mp3" becomes "b.mp3".
      name = new File(name).getName();
    }

    // A dot at index 0 or as the last character does not count as an extension, e.g. ".mp3" and
    // "song." both get one appended.
    boolean hasFileExtension = name.lastIndexOf('.') > 0 && name.lastIndexOf('.') != name.length() - 1;
    if (!hasFileExtension) {
      // The extension comes from the resolved mime type, e.g. "audio/mpeg" gives "mp3" and "voice"
      // becomes "voice.mp3".
      String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      name += "." + extension;
    }

    return name;
  }
}
