package com.cylenex.autosync.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.core.AppSettings;

/** The configured folder pairs, kept in the settings (PREF_SYNC_FOLDERS) as a JSON list. */
public final class SyncFolderPairRegistry {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(SyncMethod.class, new SyncMethod.GsonAdapter()).create();

    private SyncFolderPairRegistry() {
    }

    private static SharedPreferences prefs() {
        return AppSettings.getInstance().prefs;
    }

    public static ArrayList<FolderPair> getFolderPairs() {
        // A missing or empty setting gives an empty list. Each call returns a new list, so edits
        // to it or to its pairs persist only through saveFolderPair or setFolderPairs.
        String json = prefs().getString("PREF_SYNC_FOLDERS", null);
        ArrayList<FolderPair> pairs = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            List<FolderPair> saved = GSON.fromJson(json, new TypeToken<List<FolderPair>>() { }.getType());
            pairs.addAll(saved);
        }
        return pairs;
    }

    /** The pairs that sync with one account. */
    public static ArrayList<FolderPair> getFolderPairsForAccount(String accountId) {
        ArrayList<FolderPair> pairs = new ArrayList<>();
        for (FolderPair pair : getFolderPairs()) {
            // TextUtils.equals counts two nulls as equal, so a null id gives the pairs that have
            // no account.
            if (TextUtils.equals(pair.getRemoteAccountId(), accountId)) {
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /** Reads the saved folder pairs again into pairs, and saves them back in the current form. */
    public static void refresh(ArrayList<FolderPair> pairs) {
        // Pairs already in the list stay ahead of the ones read and are saved with them.
        pairs.addAll(getFolderPairs());
        setFolderPairs(pairs);
    }

    /** The pair that a JSON text holds, or null when there is none. */
    public static FolderPair findFolderPair(String json) {
        // null or "" gives null.
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, FolderPair.class);
    }

    /** Stores a new or edited pair, in place of the stored pair with its id. */
    public static void saveFolderPair(FolderPair pair) {
        ArrayList<FolderPair> pairs = getFolderPairs();
        // Pairs match by id, and the first match is replaced; an id not yet stored is appended
        // last.
        int index = indexOf(pairs, pair.getId());
        if (index < 0) {
            pairs.add(pair);
        } else {
            pairs.set(index, pair);
        }
        setFolderPairs(pairs);
    }

    public static void removeFolderPair(FolderPair pair) {
        ArrayList<FolderPair> pairs = getFolderPairs();
        int index = indexOf(pairs, pair.getId());
        // An unknown id writes nothing.
        if (index >= 0) {
            pairs.remove(index);
            setFolderPairs(pairs);
        }
    }

    private static int indexOf(List<FolderPair> pairs, long id) {
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public static void setFolderPairs(List<FolderPair> pairs) {
        // The whole list is rewritten each time; apply stores it asynchronously.
        prefs().edit().putString("PREF_SYNC_FOLDERS", GSON.toJson(pairs)).apply();
    }

    /**
     * Whether the file name at the end of a path matches one of the patterns, separated by commas
     * or semicolons, where "*" stands for any run of characters and "?" for one; letter case
     * doesn't count. ".*" thus matches hidden files.
     */
    public static boolean matches(String patterns, String path) {
        if (TextUtils.isEmpty(patterns)) {
            return false;
        }
        // Only the last path segment counts: "/a/b/Photo.JPG" compares as "photo.jpg". Locale.ROOT
        // keeps the lowering of case from following the device locale.
        String name = new File(path).getName().toLowerCase(Locale.ROOT);
        for (String pattern : splitList(patterns)) {
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toLowerCase(Locale.ROOT).toCharArray()) {
                // Every other character is quoted, so "." or "+" matches only itself. matches()
                // needs the whole name, so "*.tmp" matches "a.tmp" but not "a.tmp.bak".
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            if (name.matches(regex.toString())) {
                return true;
            }
        }
        return false;
    }

    /** The items of a list separated by commas or semicolons, trimmed, quotes removed. */
    public static String[] splitList(String list) {
        // list must not be null. Separators inside quotes still split: a quoted a,b gives two
        // items, each keeping its one quote.
        ArrayList<String> items = new ArrayList<>();
        for (String item : list.split("[,;]")) {
            String trimmed = item.trim();
            // The length check leaves a lone quote as it is; a quoted x becomes x.
            if (trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
            }
            if (!trimmed.isEmpty()) {
                items.add(trimmed);
            }
        }
        return items.toArray(new String[0]);
    }
}
