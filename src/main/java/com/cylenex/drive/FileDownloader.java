/*
 * Downloads one Google Drive file to a local path and can resume a partial download. downloadFile
 * looks up the entry by path, refuses shortcuts, Google-native formats and duplicates, and writes
 * an empty file for size zero. Otherwise it calls downloadInChunks, retrying once with
 * acknowledgeAbuse after a 403 "cannotDownloadAbusiveFile" error. downloadInChunks keeps a
 * Properties status file for the local file recording rev, size, modified time and bytes on disk.
 * Each range fetched by downloadChunk into a ".c" file is renamed or appended into place, and the
 * status is saved after every chunk. Failures become NonFatalRemoteException or are rethrown
 * unchecked through rethrow.
 */
package com.cylenex.drive;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.cylenex.autosync.di.AppInjection;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.SkipGoogleDocsRemoteException;
import com.cylenex.drivesync.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import app.core.StringUtils;
import app.core.RemoteEntry;
import com.squareup.phrase.Phrase;
import app.core.SyncStateCompanion;
import app.core.Analytics;
import app.core.ProgressCallback;
import app.core.PathJoiner;
import app.core.ProgressOutputStream;
import com.google.api.client.http.HttpHeaders;
import app.core.Logger;
import app.core.AppState;
import app.core.JsonUtils;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FileDownloader {

   /**
    * Not set by the constructor but filled by the member injector that AppInjection.inject runs;
    * both error messages built from resources depend on it.
    */
   public Context context;
   public final DriveConnection connection;

   public final void downloadFile(RemoteEntry entry, File localFile, ProgressCallback progressCallback) throws RemoteException {
      try {
         String filePath = entry.getPath();

         // The entry is looked up again by path. Its id, mime type, hash and duplicate flag are
         // used, while rev and size come from the passed entry.
         RemoteEntry remoteEntry = connection.findEntry(filePath, false);
         if (remoteEntry == null) {
            throw new NonFatalRemoteException("File does not exist in Google Drive");
         }
         String mimeType = remoteEntry.mimeType;
         // Checked before the general google-apps prefix so shortcuts get their own message.
         if (mimeType != null && mimeType.equals("application/vnd.google-apps.shortcut")) {
            Logger.debug("downloadFile: {} mimeType: {}", remoteEntry.getPath(), mimeType);
            throw new SkipGoogleDocsRemoteException("Google Drive shortcuts cannot be downloaded");
         }
         if (mimeType != null && StringsKt.startsWith(mimeType, "application/vnd.google-apps.", false)) {
            Logger.debug("downloadFile: {} mimeType: {}", remoteEntry.getPath(), mimeType);
            throw new SkipGoogleDocsRemoteException();
         }
         String rev = entry.rev;
         long size = entry.size;
         // Metadata is fetched only when rev or content hash is missing. It serves only to refuse
         // files that report no size or no webContentLink.
         if (rev == null || remoteEntry.contentHash == null) {
            Drive.Files.Get get = connection.getDriveService().files().get(remoteEntry.id)
                  .setFields("id,size,md5Checksum,mimeType,webContentLink").setSupportsAllDrives(true);
            com.google.api.services.drive.model.File response =
                  (com.google.api.services.drive.model.File) DriveConnection.executeWithRetry(get);
            Logger.debug("downloadFile: {} size: {} md5: {} mimeType: {} webContentLink: {}",
                  remoteEntry.getPath(), response.getSize(), response.getMd5Checksum(),
                  response.getMimeType(), response.getWebContentLink());
            if (response.getSize() == null || response.getWebContentLink() == null) {
               throw new NonFatalRemoteException("Google Drive does not support download of this file");
            }
         }

         // A duplicate entry skips all of this and reaches the duplicate warning below.
         if (!remoteEntry.isDuplicate) {
            // A size of zero never reaches the ranged download, which would otherwise ask for an
            // empty range.
            if (size == 0L) {
               Logger.debug("Creating empty file {}", localFile.getPath());
               try {
                  localFile.createNewFile();
                  return;
               } catch (IOException cause) {
                  throw new NonFatalRemoteException(cause);
               }
            }
            try {
               downloadInChunks(remoteEntry, localFile, false, progressCallback);
               return;
            } catch (HttpResponseException ex) {
               // Only a 403 whose first error reason is cannotDownloadAbusiveFile earns the
               // acknowledged retry. Every other HTTP error is wrapped at the throw after this
               // block.
               if (ex.getStatusCode() == 403) {
                  JsonErrorResponse errorResponse = JsonUtils.parseError(ex.getContent());
                  if (errorResponse != null && errorResponse.getErrors() != null) {
                     if (errorResponse.getErrors().length != 0
                           && TextUtils.equals(errorResponse.getErrors()[0].getReason(), "cannotDownloadAbusiveFile")) {
                        Logger.warn("cannotDownloadAbusiveFile error, retry with acknowledgeAbuse=true", ex);

                        try {
                           // Short pause before the acknowledged retry; an interrupt stops the
                           // download.
                           Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                           Thread.currentThread().interrupt();
                           throw rethrow(e);
                        }

                        try {
                           downloadInChunks(remoteEntry, localFile, true, progressCallback);
                           return;
                        } catch (HttpResponseException ex2) {
                           // When the error body parses, the message uses getDisplayMessage, for
                           // example "message (403)". Otherwise the raw exception is wrapped.
                           JsonErrorResponse response = JsonUtils.parseError(ex2.getContent());
                           if (response != null) {
                              String message = response.getDisplayMessage();
                              throw new NonFatalRemoteException(message, ex2);
                           }
                           throw new NonFatalRemoteException(ex2);
                        }
                     }
                  }
               }
               throw new NonFatalRemoteException(ex);
            } catch (IOException ex) {
               // FileNotFoundException is turned into the invalid-folder-name message, with the
               // service name and the entry's name put into the resource template.
               if (!(ex instanceof FileNotFoundException)) {
                  throw new NonFatalRemoteException(ex);
               }
               Phrase builder = Phrase.from(context.getResources(), R.string.message_invalid_remote_folder_name);
               builder.put("cloud_name", "Google Drive");
               builder.put("folder_name", entry.name);
               String message = builder.format().toString();
               throw new NonFatalRemoteException(message);
            }
         }

         String message = this.context.getString(R.string.message_warn_duplicate_download);
         throw new NonFatalRemoteException(message);
      } catch (Throwable t) {
         // Both the wrapped exceptions thrown above and any unexpected throwable leave through
         // rethrow unchanged.
         throw rethrow(t);
      }
   }

   /**
    * Resumes from a matching status file or starts over, then fetches the remaining bytes range by
    * range. Each range is retried up to three times on rate limits and socket errors. The status
    * file is rewritten after each range and deleted at the end.
    */
   public final void downloadInChunks(RemoteEntry entry, File localFile, boolean acknowledgeAbuse, ProgressCallback progressCallback) throws IOException {
      try {
         String rev = entry.rev;
         long size = entry.size;
         long modifiedTime = entry.modifiedTime;
         Properties properties = new Properties();
         File statusFile = JsonUtils.statusFileOf(localFile);
         if (statusFile.exists()) {
            FileInputStream statusFileInputStream = null;
            try {
               statusFileInputStream = new FileInputStream(statusFile);
               properties.load(statusFileInputStream);
            } catch (IOException ex) {
               Logger.error("Failed to load download status file for {}", localFile.getAbsolutePath(), ex);
               // An unreadable status file is treated as having no saved state.
               properties.clear();
            } finally {
               if (statusFileInputStream != null) {
                  try {
                     statusFileInputStream.close();
                  } catch (RuntimeException ex) {
                     throw ex;
                  } catch (Exception ignored) {
                  }
               }
            }

            // Discard the saved state if it doesn't match the partial file or the remote entry
            if (!Intrinsics.areEqual(String.valueOf(localFile.exists() ? localFile.length() : -1L), properties.getProperty("downloaded_bytes"))
                  || rev != null && !rev.equals(properties.getProperty("rev"))
                  || !Intrinsics.areEqual(String.valueOf(size), properties.getProperty("size"))
                  || !Intrinsics.areEqual(String.valueOf(modifiedTime), properties.getProperty("modified"))) {
               // For example, if the partial file holds 41943040 bytes but downloaded_bytes says
               // 20971520, the state is dropped. A missing local file yields "-1", which never
               // matches a saved length.
               properties.clear();
               statusFile.delete();
            }
         }

         long totalDownloaded;
         // Without valid state, any leftover partial file is deleted so appending starts from byte
         // 0.
         if (properties.isEmpty()) {
            if (localFile.exists()) {
               localFile.delete();
            }
            totalDownloaded = 0L;
         } else {
            // The check above guarantees this length equals the saved downloaded_bytes.
            totalDownloaded = localFile.length();
         }

         long totalSize = entry.size;
         List qualcommOnyxDevices = ArraysKt.asList(new String[]{"QUALCOMM", "ONYX"});
         String deviceBrand = AppState.current().manufacturer.toUpperCase(Locale.ROOT);
         long chunkSize;
         // These devices download the whole file in a single request
         if (qualcommOnyxDevices.contains(deviceBrand)) {
            if (localFile.exists()) {
               localFile.delete();
            }
            // One chunk covers the whole file, and any resumed progress is discarded, so the
            // download restarts at byte 0.
            chunkSize = totalSize;
            totalDownloaded = 0L;
         } else {
            // 20971520 bytes is 20 MiB per request.
            chunkSize = 20971520L;
         }

         // For a 52428800-byte file, the ranges are 0-20971519, 20971520-41943039, and
         // 41943040-52428799, the last being 10485760 bytes.
         while (totalDownloaded < totalSize) {
            // Each range is written to its own file built from localFile's path and ".c", then
            // merged, so a failed request never corrupts the partial file.
            File chunkFile = new File(PathJoiner.join(localFile.getPath(), ".c"));
            long chunkLength = Math.min(chunkSize, totalSize - totalDownloaded);
            long chunkEnd = totalDownloaded + chunkLength - 1L;
            Logger.debug("Downloading {}, bytes {}-{}", chunkFile.getPath(), totalDownloaded, chunkEnd);
            Exception lastException = null;
            int retryCount = 0;

            // Attempts run at retryCount 0, 1 and 2. When retryCount reaches 3, the last retryable
            // exception is thrown. Non-retryable exceptions propagate at once.
            while (true) {
               Exception failure;
               if (retryCount < 3) {
                  // checkConnection is called before every attempt, including the first.
                  SyncStateCompanion.getInstance().checkConnection(null);
                  if (retryCount > 0) {
                     Logger.debug("RETRY({}) Downloading {}, bytes {}-{}", retryCount + 1, chunkFile.getPath(), totalDownloaded, chunkEnd);
                     Analytics.logEvent("download-retry", null);
                     try {
                        // Waits 3 seconds before each retry; an interrupt stops the download.
                        Thread.sleep(3000L);
                     } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw rethrow(e);
                     }
                  }

                  try {
                     downloadChunk(entry, chunkFile, totalDownloaded, chunkLength, acknowledgeAbuse, progressCallback);
                     if (retryCount > 0) {
                        Analytics.logEvent("download-retry-success", null);
                     }
                     failure = null;
                  } catch (HttpResponseException exception) {
                     Logger.warn("Exception", exception);
                     JsonErrorResponse errorResponse = JsonUtils.parseError(exception.getContent());
                     if (errorResponse == null || errorResponse.getErrors() == null) {
                        throw exception;
                     }
                     if (errorResponse.getErrors().length == 0) {
                        throw exception;
                     }
                     if (!TextUtils.equals(errorResponse.getErrors()[0].getReason(), "rateLimitExceeded")) {
                        throw exception;
                     }
                     lastException = new NonFatalRemoteException("Server too busy, try again later", exception);
                     retryCount++;
                     continue;
                  } catch (SocketTimeoutException exception) {
                     lastException = exception;
                     Logger.warn("Exception", lastException);
                     retryCount++;
                     continue;
                  } catch (SocketException exception) {
                     lastException = exception;
                     Logger.warn("Exception", lastException);
                     retryCount++;
                     continue;
                  }
               } else {
                  failure = lastException;
               }

               // failure is non-null only when the retries are used up.
               if (failure != null) {
                  Analytics.logEvent("download-retry-fail", null);
                  throw failure;
               }

               // The first range becomes the local file by rename instead of a copy. If the rename
               // fails, the status file is removed so the next call starts fresh.
               if (totalDownloaded == 0L) {
                  if (!chunkFile.renameTo(localFile)) {
                     File staleStatusFile = JsonUtils.statusFileOf(localFile);
                     if (staleStatusFile.exists()) {
                        staleStatusFile.delete();
                     }
                     throw new RemoteException(StringUtils.concat("Cannot rename ", chunkFile.getPath(), " to ", localFile.getPath()));
                  }
                  totalDownloaded = localFile.length();
               } else {
                  // Append the downloaded chunk to the partial file
                  InputStream chunkInput = new FileInputStream(chunkFile);
                  OutputStream localOutput = new FileOutputStream(localFile, true);
                  byte[] buffer = new byte[8192];
                  // copied counts the bytes actually read and advances totalDownloaded by that
                  // amount. A zero-length read writes nothing.
                  long copied = 0L;
                  try {
                     while (true) {
                        int read = chunkInput.read(buffer);
                        if (read > 0) {
                           copied += read;
                        }
                        if (read == -1) {
                           break;
                        }
                        localOutput.write(buffer, 0, read);
                     }
                  } finally {
                     chunkInput.close();
                     localOutput.close();
                  }
                  totalDownloaded += copied;
                  chunkFile.delete();
               }

               // State is saved after every range, so an interrupted download resumes at the last
               // completed range. downloaded_bytes is written from the file length, matching the
               // check made on the next call.
               String savedRev = entry.rev;
               long savedSize = entry.size;
               long savedModifiedTime = entry.modifiedTime;
               File stateFile = JsonUtils.statusFileOf(localFile);
               Logger.debug("Saving download state {}, rev={}, size={}, modifiedTime={}",
                     stateFile.getPath(), savedRev, savedSize, new Date(savedModifiedTime));
               Properties state = new Properties();
               if (savedRev != null) {
                  state.put("rev", savedRev);
               }
               state.put("size", String.valueOf(savedSize));
               state.put("modified", String.valueOf(savedModifiedTime));
               state.put("downloaded_bytes", String.valueOf(localFile.length()));
               FileOutputStream stateOutput = null;
               try {
                  stateOutput = new FileOutputStream(stateFile);
                  state.store(stateOutput, "SyncEngine download state of " + localFile.getPath());
               } finally {
                  if (stateOutput != null) {
                     stateOutput.close();
                  }
               }
               Logger.debug("{}: {} bytes downloaded and saved...", localFile.getPath(), localFile.length());
               // Leaves the retry loop so the outer loop moves to the next range.
               break;
            }
         }

         // The status file only describes partial downloads, so it is removed once all ranges are
         // on disk.
         File finishedStatusFile = JsonUtils.statusFileOf(localFile);
         if (finishedStatusFile.exists()) {
            finishedStatusFile.delete();
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Fetches bytes startByte to startByte + size - 1 of the file into chunkFile.
    * ProgressOutputStream is given startByte and the callback.
    */
   public final void downloadChunk(RemoteEntry entry, File chunkFile, long startByte, long size, boolean acknowledgeAbuse, ProgressCallback progressCallback) throws IOException {
      ProgressOutputStream out = new ProgressOutputStream(new FileOutputStream(chunkFile), startByte, progressCallback);
      String fileId = entry.id;
      Drive.Files.Get req = connection.getDriveService().files().get(fileId);

      HttpHeaders headers = new HttpHeaders();
      // The end byte is inclusive. For startByte 20971520 and size 20971520, it is 41943039.
      headers.setRange(StringUtils.builderWith(startByte, "bytes=", "-").append(size + startByte - 1L).toString());
      req.setRequestHeaders(headers);
      // Direct download fetches the media in one request instead of the client library's own
      // chunked media download, so only this Range header controls the bytes.
      req.getMediaHttpDownloader().setDirectDownloadEnabled(true);
      if (acknowledgeAbuse) {
         req.setAcknowledgeAbuse(true);
      }

      try {
         req.executeMediaAndDownloadTo(out);
      } catch (Throwable e) {
         // Closes the stream while keeping e as the primary exception before rethrowing it.
         CloseableKt.closeFinally(out, e);
         throw e;
      }
      out.close();
   }

   /**
    * AppInjection.inject must run here, or context stays null and the resource lookups fail.
    */
   public FileDownloader(DriveConnection connection) {
      this.connection = connection;
      AppInjection.inject(this);
   }

   // Lets checked exceptions pass without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Never returns. Callers write "throw rethrow(t)" so the compiler sees the path end, and the
      // erased cast lets any checked exception pass unchanged.
      throw (T) thrown;
   }
}
