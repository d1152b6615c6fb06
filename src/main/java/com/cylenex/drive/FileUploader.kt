/*
 * Uploads a local file to Google Drive through the resumable upload protocol, or copies an
 * existing remote file on the server instead. upload is the entry point: it looks for a remote
 * entry at the target path and reuses a session URL that was saved with JsonUtils if the server
 * still holds part of the file. Otherwise it opens a new session, with createResumableSession for
 * a new file or updateResumableSession for an existing one, and saves that session before
 * resumableUpload sends the bytes. resumableUpload sends the file in chunks through
 * uploadFragment, which returns the next offset the server expects. All requests share the
 * accessToken and driveConnection given to the constructor.
 */
package com.cylenex.drive

import android.content.Context
import android.text.TextUtils
import com.google.api.client.http.AbstractHttpContent
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpResponseException
import com.google.api.client.util.DateTime
import com.google.common.io.ByteStreams
import com.cylenex.autosync.di.AppInjection
import com.cylenex.autosync.progress.ProgressInputStream
import com.cylenex.autosync.sync.remote.FileChangedDuringUploadRemoteException
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.drivesync.R
import app.core.Analytics
import app.core.FileEntry
import app.core.Holder
import app.core.JsonUtils
import app.core.Logger
import app.core.ProgressCallback
import app.core.RemoteEntry
import app.core.SyncStateCompanion
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Properties
import javax.inject.Inject
import java.net.HttpURLConnection
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class FileUploader(
    @JvmField val accessToken: String?,
    @JvmField val driveConnection: DriveConnection
) {

    /**
     * Set by the injection call in init, so it is ready before upload builds the duplicate-folder
     * warning from a string resource.
     */
    @Inject
    lateinit var context: Context

    init {
        AppInjection.inject(this)
    }

    /**
     * Starts a resumable session for a file not yet on Drive by POSTing its name, modification
     * time and single parent folder as JSON, with X-Upload-Content-Length announcing the total
     * bytes. It returns the session URL from the Location header. throwUploadSessionError returns
     * Nothing, so after the failure check uploadUrl is known to be non-null.
     */
    fun createResumableSession(folderId: String, fo: FileEntry): String {
        val url = URL(DriveConnection.getRootUrl() + "upload/drive/v3/files?uploadType=resumable&supportsAllDrives=true")

        val metadata = JSONObject().apply {
            put("name", fo.name)
            put("modifiedTime", DateTime(fo.modifiedTime).toStringRfc3339())
            put("parents", JSONArray(listOf(folderId)))
        }

        val data = metadata.toString()
        // If the media type can't be parsed, the body goes without a type, but the Content-Type
        // header below is still set explicitly.
        val mediaType = try {
            "application/json; charset=UTF-8".toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }
        val reqBody = data.toRequestBody(mediaType)

        val httpReq = Request.Builder()
        httpReq.url(url.toString().toHttpUrl())
        httpReq.addHeader("Authorization", "Bearer $accessToken")
        httpReq.addHeader("Content-Type", "application/json; charset=UTF-8")
        httpReq.addHeader("X-Upload-Content-Length", fo.size.toString())

        httpReq.method("POST", reqBody)
        val request = httpReq.build()

        val client = Holder.client.value
        var res: Response? = null
        try {
            res = client.newCall(request).execute()
            val uploadUrl = res.headers["Location"]

            // A success code without a Location header is treated as an error as well, because no
            // session URL can be returned.
            if (!res.isSuccessful || uploadUrl == null) {
                throwUploadSessionError(fo, res)
            }

            return uploadUrl
        } finally {
            if (res != null) {
                try {
                    res.close()
                } catch (e: RuntimeException) {
                    throw e
                } catch (e: Exception) {
                    // other close errors are ignored
                }
            }
        }
    }

    /**
     * Gives a session URL for overwriting the Drive file fileId. The saved URL is reused only when
     * the saved fileId matches and the server reports a positive offset for it. Otherwise the
     * metadata file is deleted and a new session is opened with PATCH on the file id, sending only
     * modifiedTime so that the name and parents are left as they are.
     */
    fun updateResumableSession(fileId: String, fo: FileEntry): String {
        val props = JsonUtils.readProperties(fo)
        val savedFileId = props.getProperty("fileId")

        if (fileId == savedFileId) {
            val uploadUrl = props.getProperty("uploadUrl")
            if (uploadUrl != null) {
                val offset = queryUploadOffset(uploadUrl, fo)
                if (offset > 0) return uploadUrl
            }
        }

        val jsonFile = JsonUtils.metadataFile(fo)
        if (jsonFile.exists()) jsonFile.delete()

        val url = URL(
            DriveConnection.getRootUrl() + "upload/drive/v3/files/" +
                fileId +
                "?uploadType=resumable&supportsAllDrives=true"
        )

        val metadata = JSONObject().apply {
            put("modifiedTime", DateTime(fo.modifiedTime).toStringRfc3339())
        }

        val data = metadata.toString()
        val mediaType = try {
            "application/json; charset=UTF-8".toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }
        val reqBody = data.toRequestBody(mediaType)

        val httpReq = Request.Builder()
        httpReq.url(url.toString().toHttpUrl())
        httpReq.addHeader("Authorization", "Bearer $accessToken")
        httpReq.addHeader("Content-Type", "application/json; charset=UTF-8")
        httpReq.addHeader("X-Upload-Content-Length", fo.size.toString())

        httpReq.method("PATCH", reqBody)
        val request = httpReq.build()

        val client = Holder.client.value
        var res: Response? = null
        try {
            res = client.newCall(request).execute()
            val uploadUrl = res.headers["Location"]

            if (!res.isSuccessful || uploadUrl == null) {
                throwUploadSessionError(fo, res)
            }

            return uploadUrl
        } finally {
            if (res != null) {
                try {
                    res.close()
                } catch (e: RuntimeException) {
                    throw e
                } catch (e: Exception) {
                    // other close errors are ignored
                }
            }
        }
    }

    /**
     * Asks the server how much of the session it already holds, using an empty PUT whose
     * Content-Range gives only the total size. It returns the byte after the upper bound of the
     * Range header, 0 when there is no Range, and -1 if anything in the exchange throws. For
     * example, "bytes=0-1048575" yields 1048576.
     */
    fun queryUploadOffset(uploadUrl: String, fo: FileEntry): Long {
        var offset = "0"
        try {
            val url = URL(uploadUrl)
            val urlConnection = url.openConnection() as HttpURLConnection

            urlConnection.requestMethod = "PUT"
            urlConnection.setRequestProperty("Authorization", "Bearer $accessToken")
            urlConnection.setRequestProperty("Content-Length", "0")
            urlConnection.setRequestProperty("Content-Range", " bytes */${fo.size}")

            // Opening and closing the output stream sends the empty body. Reading the input stream
            // then completes the exchange so that the response headers can be read.
            urlConnection.doOutput = true
            val dos = DataOutputStream(urlConnection.outputStream)
            dos.flush()
            dos.close()

            urlConnection.inputStream.close()

            val range = urlConnection.getHeaderField("Range")

            if (!range.isNullOrEmpty()) {
                // the server has the bytes up to the upper bound of its range; the next one follows
                offset = (range.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toLong() + 1).toString()
            }
        } catch (e: Exception) {
            Logger.error("Failed to check upload url status {}", uploadUrl, e)
            return -1
        }
        return offset.toLong()
    }

    /**
     * Sends len bytes of the file, starting at offset, as one PUT to the session URL. A 308 reply
     * returns the next offset taken from the Range header. A 200 or 201 reply means the upload is
     * complete: the returned Drive file is parsed and -1 is returned, which also happens after a
     * 308 without a range. Read errors become NonFatalRemoteException, and any other HTTP error is
     * rethrown.
     */
    @Throws(HttpResponseException::class, NonFatalRemoteException::class)
    fun uploadFragment(
        uploadUrl: String, fo: FileEntry,
        offset: Long, len: Long,
        callback: ProgressCallback?
    ): Long {
        val filename = fo.path
        Logger.debug("uploadFragment: {}, offset: {}, len: {}, uploadUrl: {}",
            filename, offset, len, uploadUrl
        )

        var inputStream: InputStream = fo.openStream()
        // skip may move fewer bytes than asked, for example on a short file. A mismatch closes the
        // stream and fails before any request is sent.
        val skipped = inputStream.skip(offset)
        if (skipped != offset) {
            inputStream.close()
            throw IOException(
                StringBuilder()
                    .append("Failed to skip to offset, wanted=").append(offset)
                    .append(" actual=").append(skipped).toString()
            )
        }

        val totalLength = fo.size

        // The wrapper is given the start offset and the callback, so progress is reported for the
        // position reached in the whole file.
        inputStream = ProgressInputStream(inputStream, offset, callback)

        val url = GenericUrl(uploadUrl)

        val request = driveConnection.driveService.requestFactory
            .buildRequest(
                "PUT", url, object : AbstractHttpContent(null as String?) {
                    override fun getLength(): Long = len

                    override fun writeTo(out: OutputStream) {
                        // only this chunk's bytes; the stream goes on to the end of the file
                        ByteStreams.limit(inputStream, len).copyTo(out)
                    }
                }
            )

        request.numberOfRetries = 120000
        request.parser = driveConnection.driveService.objectParser

        if (len > 0) {
            // With offset 1000 and len 500 of a 5000-byte file this gives "bytes 1000-1499/5000".
            // Only an empty file sends no range.
            val range = StringBuilder()
                .append("bytes ").append(offset).append("-")
                .append(len + offset - 1).append("/").append(totalLength)
            request.headers.contentRange = range.toString()
        }

        try {
            val response = request.execute()
            // Only the last chunk gets 200 or 201. Earlier chunks arrive as a 308
            // HttpResponseException, handled below.
            if (response.statusCode == 200 || response.statusCode == 201) {
                val googleFile = response.parseAs(
                    com.google.api.services.drive.model.File::class.java
                )
                Logger.debug("uploadFragment: final fragment {}", googleFile.name)
            }
        } catch (e: ProgressInputStream.ProgressIOException) {
            Logger.error("I/O error while uploading file {}", filename, e)
            throw NonFatalRemoteException("File unreadable: $filename")
        } catch (e: HttpResponseException) {
            // A 308 reply means the server stored this chunk and wants more. The byte after the
            // upper bound of its Range header is returned as the next offset. Without a range,
            // the method falls through and returns -1.
            if (e.statusCode == 308) {
                val range = e.headers.range
                if (!range.isNullOrEmpty()) {
                    // For a range such as "bytes=0-20971519", the part after the dash, 20971519,
                    // is the last byte stored, so 20971520 becomes the next offset.
                    val lastStoredByte = range.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]

                    return lastStoredByte.toLong() + 1
                }
            } else {
                throw e
            }
        } finally {
            // Closing here releases the file on every path, including the 308 return.
            inputStream.close()
        }
        return -1
    }

    /**
     * Drives a session from offset to the end of the file. Size and modification time are captured
     * once, and before each chunk they are checked again so that a file edited mid-transfer aborts
     * instead of mixing old and new bytes. The loop stops when uploadFragment returns a negative
     * offset, which means done or no range, or an offset at or past the total length.
     */
    fun resumableUpload(
        uploadUrl: String, fo: FileEntry,
        offset: Long, callback: ProgressCallback?
    ) {
        var offset = offset
        val started = System.currentTimeMillis()
        val filename = fo.path
        val totalLength = fo.size
        val lastModified = fo.modifiedTime
        Logger.debug("resumableUpload: {}, offset: {}, totalLength: {}, uploadUrl: {}",
            filename, offset, totalLength, uploadUrl
        )

        try {
            while (true) {
                if (fo.size != totalLength || fo.modifiedTime != lastModified) {
                    throw FileChangedDuringUploadRemoteException(
                        "File changed during transfer, upload aborted:$filename"
                    )
                }

                val bytesLeft: Long = totalLength - offset
                // Chunks are at most 20 MiB (20971520 bytes). A 50 MiB file starting at 0 goes out
                // as 20 MiB, 20 MiB and 10 MiB, and the last reply returns -1.
                val chunkLen = min(20 * 0x100000L, bytesLeft)
                offset = uploadFragment(uploadUrl, fo, offset, chunkLen, callback)
                if (offset < 0 || offset >= totalLength) break
            }

            Logger.debug(
                "resumableUpload: finished {} ms, {}, totalLength: {}",
                System.currentTimeMillis() - started,
                filename,
                totalLength
            )
        } catch (e: HttpResponseException) {
            // A 400 is reported as a changed file only if the size differs from the captured one.
            // A 403 becomes non-fatal, and every other status is passed on unchanged.
            if (e.statusCode == 400 && fo.size != totalLength) {
                throw FileChangedDuringUploadRemoteException(
                    " File changed during transfer, upload aborted: $filename", e
                )
            } else if (e.statusCode == 403) {
                throw NonFatalRemoteException("The user does not have sufficient permissions.", e)
            } else {
                throw e
            }
        }
    }

    /**
     * Thrown by throwUploadSessionError for 5xx replies. It is one of the three exception types
     * that upload's retry loop catches and retries.
     */
    class InternalServerError(message: String) : IOException(message)

    fun upload(
        folder: RemoteEntry, fo: FileEntry,
        targetFile: RemoteEntry?,
        callback: ProgressCallback?
    ) {
        val folderPath = File(folder.path).path

        /**
         * The saved properties are read into memory before the metadata file is deleted. From here
         * on, prop alone holds the old uploadUrl, fileId and folderId.
         */
        val prop: Properties = JsonUtils.readProperties(fo)
        var uploadUrl: String? = prop.getProperty("uploadUrl")

        val jsonFile = JsonUtils.metadataFile(fo)
        if (jsonFile.exists()) jsonFile.delete()

        val fullPath = File(folderPath, fo.name).path
        val existing = driveConnection.findEntry(fullPath, false)

        /**
         * A folder at the target path can't be overwritten by a file, so that case fails without a
         * retry. An existing regular file is overwritten below through a PATCH session.
         */
        if (existing != null) {
            if (existing.isFolder) {
                throw NonFatalRemoteException(
                    context.getString(R.string.message_warn_duplicate_upload) + existing.path
                )
            }
        } else {
            // Only for a new file larger than 1 MiB (1048576 bytes) with a targetFile is a
            // server-side copy tried. It creates the copy in this folder with the local name and
            // modification time. On success nothing is uploaded, and any failure is logged and
            // falls through to a normal upload.
            val largeFile = fo.size > 1 * 0x100000 && targetFile != null
            if (largeFile) {
                // Copy large file from existing location; fallback to upload
                val timestamp = DateTime(fo.modifiedTime)

                val targetMetadata = com.google.api.services.drive.model.File().apply {
                    setName(fo.name)
                    setParents(listOf(folder.id))
                    setModifiedTime(timestamp)
                }

                val copiedFile: com.google.api.services.drive.model.File? = try {
                    val copy = driveConnection.driveService.files()
                        .copy(targetFile!!.id, targetMetadata)
                    copy.setSupportsAllDrives(true)

                    DriveConnection.executeWithRetry(copy) as com.google.api.services.drive.model.File
                } catch (e: Exception) {
                    Logger.error("Can't copy existing file with same hash {} => {}",
                        targetFile!!.path, folder.path + "/" + fo.name, e
                    )
                    null
                }
                if (copiedFile != null) return
            }
        }

        var offset = 0L
        var lastException: IOException? = null
        val maxRetries = 3

        /**
         * Makes up to three attempts. Only socket timeouts, socket errors and InternalServerError
         * are caught and retried, and every other exception leaves upload at once.
         */
        for (i in 0 until maxRetries) {
            SyncStateCompanion.getInstance().checkConnection(null)

            try {
                if (i > 0) {
                    Logger.warn("RETRY({}) uploading {} => {}", i + 1, fo.path, folderPath)

                    Analytics.logEvent("upload-retry", null)
                    // Waits 3 seconds before each retry. If the wait is interrupted, the interrupt
                    // flag is set again and the exception is rethrown, which ends the upload.
                    try {
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        throw e
                    }
                }

                // A saved session is resumed only if it belongs to this same Drive file and the
                // server offset lies strictly between 0 and the size. With a 5000-byte file, an
                // offset of 1000 resumes there, while 0, 5000 or -1 (a failed query) resets to a
                // fresh start at 0.
                if (existing != null) {
                    if (uploadUrl != null) {
                        val fileId = prop.getProperty("fileId")
                        if (existing.id == fileId) {
                            offset = queryUploadOffset(uploadUrl, fo)
                            if (offset in 1..<fo.size) {
                                // this byte position will be read from the input stream
                            } else {
                                offset = 0
                                uploadUrl = null
                            }
                        } else {
                            uploadUrl = null
                        }
                    }
                    if (uploadUrl == null) {
                        uploadUrl = updateResumableSession(existing.id, fo)
                    }
                    // The session is saved before any bytes go out, so a later run, or a retry in
                    // this one, can resume it after an interruption.
                    JsonUtils.writeProperties(fo, uploadUrl, null, existing.id)
                    prop.setProperty("fileId", existing.id)
                    resumableUpload(uploadUrl, fo, offset, callback)
                } else {
                    // For a new file the saved session is tied to the folder instead of a file id,
                    // with the same offset rule as above.
                    if (uploadUrl != null) {
                        val savedFolderId = prop.getProperty("folderId")
                        if (folder.id == savedFolderId) {
                            offset = queryUploadOffset(uploadUrl, fo)
                            if (offset in 1..<fo.size) {
                                // this byte position will be read from the input stream
                            } else {
                                offset = 0
                                uploadUrl = null
                            }
                        } else {
                            uploadUrl = null
                        }
                    }
                    if (uploadUrl == null) {
                        uploadUrl = createResumableSession(folder.id, fo)
                    }
                    // Saves the session with the folder id and no file id, which is what the check
                    // above compares on the next run.
                    JsonUtils.writeProperties(fo, uploadUrl, folder.id, null)
                    resumableUpload(uploadUrl, fo, offset, callback)
                }

                // Reaching here means resumableUpload returned normally. Clearing lastException
                // marks success for the check after the loop.
                if (i > 0) Analytics.logEvent("upload-retry-success", null)
                lastException = null
                break
            } catch (e: SocketTimeoutException) {
                lastException = e
                Logger.warn("Exception", e)
            } catch (e: SocketException) {
                lastException = e
                Logger.warn("Exception", e)
            } catch (e: InternalServerError) {
                lastException = e
                Logger.warn("Exception", e)
            }
        }

        /**
         * When all three attempts failed with a retried exception, the one from the last attempt
         * is thrown.
         */
        if (lastException != null) {
            Analytics.logEvent("upload-retry-fail", null)
            throw lastException
        }

        /**
         * After a complete upload the saved session is removed, so a later run starts a fresh
         * session instead of querying a finished one.
         */
        if (jsonFile.exists()) jsonFile.delete()
    }

    companion object {

        /**
         * Turns a failed session request into an exception and never returns. If the first error
         * reason in the body is rateLimitExceeded, it throws a plain IOException, which upload's
         * retry loop does not catch. Any status from 500 to 599 becomes InternalServerError, which
         * upload retries. Anything else becomes an IOException carrying the status, the message
         * and the error body.
         */
        @JvmStatic
        fun throwUploadSessionError(fo: FileEntry, res: Response): Nothing {
            val filename = fo.path
            val body = res.body
            val statusCode = res.code

            val errBody = body!!.string()
            val error = JsonUtils.parseError(errBody)
            if (error != null && error.getErrors() != null && error.getErrors().isNotEmpty()) {
                if (TextUtils.equals(error.getErrors()[0].reason, "rateLimitExceeded")) {
                    Logger.debug("Server error response: {}", errBody)

                    throw IOException(
                        "Server too busy (" + error.getErrors()[0].reason +
                            "), can't create upload session for " + filename
                    )
                }
            }

            val msg = StringBuilder()
                .append("Can't create upload session for ")
                .append(filename).append(": ")
                .append(statusCode).append(" ")
                .append(res.message).append("\n").append(errBody)
                .toString()

            if (statusCode >= 500 && statusCode < 600) {
                throw InternalServerError(msg)
            }

            throw IOException(msg)
        }
    }
}
