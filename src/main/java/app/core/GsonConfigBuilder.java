package app.core;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.ToNumberPolicy;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Collects Gson-style options and adapter factories and builds a JsonMapper from them.
 */
public final class GsonConfigBuilder {
    public FieldExcluder excluder = FieldExcluder.DEFAULT;
    public final LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
    public final FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
    public final HashMap instanceCreators = new HashMap();
    public final ArrayList factories = new ArrayList();
    public final ArrayList hierarchyFactories = new ArrayList();
    public final int dateStyle;
    public final int timeStyle;
    public final boolean escapeHtml;
    public final OutputStyle outputStyle;
    public final boolean useJdkUnsafe;
    public final ToNumberPolicy objectToNumberPolicy;
    public final ToNumberPolicy numberToNumberPolicy;
    public final ArrayDeque reflectionFilters;

    public GsonConfigBuilder() {
        // Style value 2 is treated as the default; create() adds date adapters only when either
        // style differs from it.
        this.dateStyle = 2;
        this.timeStyle = 2;
        this.escapeHtml = true;
        this.outputStyle = JsonMapper.DEFAULT_OUTPUT_STYLE;
        this.useJdkUnsafe = true;
        this.objectToNumberPolicy = JsonMapper.DEFAULT_OBJECT_TO_NUMBER;
        this.numberToNumberPolicy = JsonMapper.DEFAULT_NUMBER_TO_NUMBER;
        this.reflectionFilters = new ArrayDeque();
    }

    public final JsonMapper create() {
        ArrayList arrayList = this.factories;
        int size = arrayList.size();
        ArrayList arrayList2 = this.hierarchyFactories;
        // Reserves room for the three date factories that may be appended after the registered
        // ones.
        int size2 = arrayList2.size() + size + 3;
        ArrayList arrayList3 = new ArrayList(size2);
        arrayList3.addAll(arrayList);
        // Registered factories are reversed so the latest registration is consulted first;
        // hierarchy factories follow, likewise reversed, so exact-type adapters win over hierarchy
        // ones.
        Collections.reverse(arrayList3);
        ArrayList arrayList4 = new ArrayList(arrayList2);
        Collections.reverse(arrayList4);
        arrayList3.addAll(arrayList4);
        boolean z = SqlDateSupport.AVAILABLE;
        int i2 = this.dateStyle;
        int i3 = this.timeStyle;
        // date adapters are only added when a non-default style was set
        if (!(i2 == 2 && i3 == 2)) {
            DateStyleAdapter dateAdapter = new DateStyleAdapter(DateKind.UTIL_DATE, i2, i3);
            ClassAdapterFactory dateFactory = new ClassAdapterFactory(Date.class, dateAdapter, 0);
            ClassAdapterFactory timestampFactory;
            ClassAdapterFactory sqlDateFactory;
            // Timestamp and SQL date adapters are added only when SqlDateSupport reports those
            // types available.
            if (z) {
                DateKind timestampKind = SqlDateSupport.TIMESTAMP_KIND;
                timestampKind.getClass();
                DateStyleAdapter timestampAdapter = new DateStyleAdapter(timestampKind, i2, i3);
                timestampFactory = new ClassAdapterFactory(timestampKind.dateClass, timestampAdapter, 0);
                DateKind sqlDateKind = SqlDateSupport.SQL_DATE_KIND;
                sqlDateKind.getClass();
                DateStyleAdapter sqlDateAdapter = new DateStyleAdapter(sqlDateKind, i2, i3);
                sqlDateFactory = new ClassAdapterFactory(sqlDateKind.dateClass, sqlDateAdapter, 0);
            } else {
                timestampFactory = null;
                sqlDateFactory = null;
            }
            arrayList3.add(dateFactory);
            if (z) {
                arrayList3.add(timestampFactory);
                arrayList3.add(sqlDateFactory);
            }
        }
        // Passes a copy so later registrations on this builder do not affect an already created
        // mapper.
        HashMap hashMap = new HashMap(this.instanceCreators);
        new ArrayList(arrayList);
        new ArrayList(arrayList2);
        return new JsonMapper(this.excluder, this.fieldNamingPolicy, hashMap, this.escapeHtml, this.outputStyle, this.useJdkUnsafe, this.longSerializationPolicy, arrayList3, this.objectToNumberPolicy, this.numberToNumberPolicy, new ArrayList(this.reflectionFilters));
    }

    public final void excludeFieldsWithoutExpose() {
        // Clones rather than mutating the shared excluder, since the default is a shared static.
        FieldExcluder fieldExcluder = this.excluder.clone();
        fieldExcluder.requireExpose = true;
        this.excluder = fieldExcluder;
    }

    public final void registerFolderPairAdapter(FolderPairAdapter typeAdapter) {
        // The adapter is always registered as an instance creator; a tree adapter factory is added
        // only if it also serializes or deserializes trees.
        boolean z = (Object) typeAdapter instanceof TreeSerializer;
        HashMap hashMap = this.instanceCreators;
        hashMap.put(FolderPair.class, typeAdapter);
        ArrayList arrayList = this.factories;
        if (z || ((Object) typeAdapter instanceof TreeDeserializer)) {
            TypeDescriptor typeDescriptor = new TypeDescriptor(FolderPair.class);
            // True only when the type is not parameterized, letting the factory match FolderPair
            // exactly.
            boolean z2 = typeDescriptor.type == typeDescriptor.rawType;
            arrayList.add(new TreeAdapterFactory(typeAdapter, typeDescriptor, z2, null));
        }
    }

    public final void registerSyncMethodAdapter(SyncMethod.JsonAdapter typeAdapter) {
        // Registered as a hierarchy factory so subclasses of SyncMethod also use this adapter.
        TreeAdapterFactory factory = new TreeAdapterFactory(typeAdapter, null, false, SyncMethod.class);
        this.hierarchyFactories.add(factory);
    }
}
