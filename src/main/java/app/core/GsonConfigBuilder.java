package app.core;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/**
 * Collects Gson options and adapters and builds a Gson from them (Gson's GsonBuilder, as the
 * folder pair's JSON uses it).
 */
public final class GsonConfigBuilder {
    public final GsonBuilder builder = new GsonBuilder();

    public final Gson create() {
        return builder.create();
    }

    public final void excludeFieldsWithoutExpose() {
        builder.excludeFieldsWithoutExposeAnnotation();
    }

    public final void registerFolderPairAdapter(InstanceCreator<FolderPair> typeAdapter) {
        builder.registerTypeAdapter(FolderPair.class, typeAdapter);
    }

    public final void registerSyncMethodAdapter(SyncMethod.GsonAdapter typeAdapter) {
        // Registered for the type hierarchy, so subclasses of SyncMethod also use this adapter.
        builder.registerTypeHierarchyAdapter(SyncMethod.class, typeAdapter);
    }
}
