/*
 * Lists the sync methods a folder pair can use; canUpload and canDownload say which directions
 * each moves, and GsonAdapter stores a method in JSON by its name. Only TWO_WAY both uploads and
 * downloads: the three UPLOAD methods only upload, and the three DOWNLOAD methods only download.
 */
package com.cylenex.autosync.sync;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.core.SyncMethodCompanion;

/** What a folder pair's sync does, in the order the sync method list shows them. */
public enum SyncMethod {
    TWO_WAY,
    UPLOAD_ONLY,
    UPLOAD_MIRROR,
    UPLOAD_THEN_DELETE,
    DOWNLOAD_ONLY,
    DOWNLOAD_MIRROR,
    DOWNLOAD_THEN_DELETE;

    public static final SyncMethodCompanion Companion = new SyncMethodCompanion();

    /**
     * Written as an exclusion, so a new constant counts as uploading unless it is added here.
     */
    public boolean canUpload() {
        return this != DOWNLOAD_ONLY && this != DOWNLOAD_MIRROR && this != DOWNLOAD_THEN_DELETE;
    }

    /**
     * Written as an inclusion, so a new constant doesn't download unless it is listed here.
     */
    public boolean canDownload() {
        return this == TWO_WAY || this == DOWNLOAD_ONLY || this == DOWNLOAD_MIRROR || this == DOWNLOAD_THEN_DELETE;
    }

    /** Writes a sync method to JSON as its name. */
    public static final class GsonAdapter extends TypeAdapter<SyncMethod> {
        @Override
        public void write(JsonWriter out, SyncMethod method) throws IOException {
            if (method == null) {
                out.nullValue();
            } else {
                // The constant's name is what is stored, so renaming a constant makes saved pairs
                // that use it unreadable.
                out.value(method.name());
            }
        }

        @Override
        public SyncMethod read(JsonReader in) throws IOException {
            // A JSON null reads back as a null method.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // valueOf throws for an unknown name, and the exception leaves the whole parse.
            return SyncMethod.valueOf(in.nextString());
        }
    }
}
