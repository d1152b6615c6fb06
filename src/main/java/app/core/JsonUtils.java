package app.core;

import com.cylenex.drive.JsonErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** JSON reading for the Drive calls, and the saved state of resumable uploads. */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** Where the upload session of a local file is kept until the upload is done. */
    public static File metadataFile(FileEntry file) {
        // The name comes from the path's hash in hex, so the same path always finds the same
        // session file.
        return new File(AppContext.context.getCacheDir(), "upload-" + Integer.toHexString(file.path.hashCode()) + ".properties");
    }

    /** Where a partly done download of a file keeps its state (rev, size, modified, downloaded_bytes). */
    public static File statusFileOf(File file) {
        // Named from the local file's path hash the same way, so a retry finds the earlier state.
        return new File(AppContext.context.getCacheDir(), "download-" + Integer.toHexString(file.getPath().hashCode()) + ".properties");
    }

    /** The saved session (keys uploadUrl, folderId, fileId), empty when there is none. */
    public static Properties readProperties(FileEntry file) {
        Properties properties = new Properties();
        File saved = metadataFile(file);
        // With no file there is no session, and the result is empty. After a read error, only what
        // was loaded before the error is kept.
        if (saved.exists()) {
            try (InputStream in = new FileInputStream(saved)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.error("Can't read upload session of {}", file.path, e);
            }
        }
        return properties;
    }

    public static void writeProperties(FileEntry file, String uploadUrl, String folderId, String fileId) {
        Properties properties = new Properties();
        // Properties rejects null values, so a null uploadUrl throws NullPointerException.
        properties.setProperty("uploadUrl", uploadUrl);
        // Null ids are left out, and readProperties then returns null for those keys.
        if (folderId != null) {
            properties.setProperty("folderId", folderId);
        }
        if (fileId != null) {
            properties.setProperty("fileId", fileId);
        }
        // This replaces any earlier session of the file. A failed write is only logged, not
        // thrown.
        try (OutputStream out = new FileOutputStream(metadataFile(file))) {
            properties.store(out, file.path);
        } catch (IOException e) {
            Logger.error("Can't save upload session of {}", file.path, e);
        }
    }

    /**
     * The error a Drive reply body carries: the body is {"error": {...}}, or only the inner object
     * where the client library has already unwrapped it (GoogleJsonResponseException's content).
     */
    public static JsonErrorResponse parseError(String body) {
        return parseErrorResponse(body);
    }

    public static JsonErrorResponse parseErrorResponse(String body) {
        // A null body gives null.
        if (body == null) {
            return null;
        }
        try {
            JsonErrorResponse envelope = new Gson().fromJson(body, JsonErrorResponse.class);
            // If the parsed object has an error member, that inner object is returned. Otherwise
            // the body itself is taken as the inner object.
            return envelope == null || envelope.getError() == null ? envelope : envelope.getError();
        } catch (JsonParseException e) {
            return null;
        }
    }
}
