/*
 * Turns the saved purchase list, JSON in the "purchases" preferences, back into records. When
 * nothing has been saved, the result is an empty list.
 */
package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The verified purchases kept under "foundPurchases" in the "purchases" preferences. */
public final class PurchaseStore {
    private PurchaseStore() {
    }

    public static ArrayList<PurchaseRecord> parse(String json) {
        if (json == null) {
            return new ArrayList<>();
        }
        GsonConfigBuilder gson = new GsonConfigBuilder();
        // Only fields marked @Expose are read, and PurchaseRecord marks each of its fields that
        // way.
        gson.excludeFieldsWithoutExpose();
        ArrayList<PurchaseRecord> records = gson.create().fromJson(json, new TypeToken<ArrayList<PurchaseRecord>>() {
        }.getType());
        // Gson can yield null, for example for the text "null", so the caller always gets a list.
        return records != null ? records : new ArrayList<>();
    }

    public static ArrayList<PurchaseRecord> loadAll() {
        return parse(AppContext.context.getSharedPreferences("purchases", 0).getString("foundPurchases", null));
    }
}
