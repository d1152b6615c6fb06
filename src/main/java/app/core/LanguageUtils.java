/*
 * Works out which UI languages the app offers and applies one of them to a Context. Language codes
 * come from string-array resources, and a stored preference picks among them. setAppLocale turns a
 * code such as "pt-BR" into a Locale and falls back to English when the code is not supported. It
 * then changes the process default locale and returns a reconfigured Context.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TreeSet;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.collections.EmptyList;
import kotlin.text.Regex;

public abstract class LanguageUtils {
    /**
     * Captured when the class loads, before setAppLocale can call Locale.setDefault, so it keeps
     * the default that was in effect at that point even after later changes.
     */
    public static final Locale defaultLocale;

    static {
        defaultLocale = Locale.getDefault();
    }

    public static ArrayList getSupportedLanguages(Context context) {
        // TreeSet sorts the codes and removes duplicates, so a code present in both arrays appears
        // once.
        TreeSet treeSet = new TreeSet(getBuiltInLanguages(context));
        Resources resources = context.getResources();
        if (resources != null) {
            String[] stringArray = resources.getStringArray(R.array.languages_dev);
            treeSet.addAll(ArraysKt.asList(Arrays.copyOf(stringArray, stringArray.length)));
        }
        return new ArrayList(treeSet);
    }

    public static String getPreferredLanguage(Context context) {
        Context appContext = AppContext.context;
        if (appContext != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            // An unset preference reads as the empty string.
            String preferred = preferences.getString("PREF_LANGUAGE", "");
            // No explicit choice: follow the system language if it is built in, else fall back to English.
            if (TextUtils.isEmpty(preferred)) {
                String language = defaultLocale.getLanguage();
                String country = defaultLocale.getCountry();
                ArrayList builtInLanguages = getBuiltInLanguages(context);
                // Three forms are tried in order. For a system locale of pt_BR these are "pt-BR",
                // "pt_BR" and then "pt".
                boolean contains = builtInLanguages.contains(language + '-' + country);
                if (!contains) {
                    contains = builtInLanguages.contains(language + '_' + country);
                }
                if (!contains) {
                    contains = builtInLanguages.contains(language);
                }
                // Only the built-in list is consulted here. For example, system de_DE with "de"
                // built in gives "", meaning follow the system language, while an unlisted
                // language gives "en".
                preferred = contains ? "" : "en";
            }
            return preferred;
        }
        // Without an application context the error is reported and null is returned, so callers
        // must handle null.
        AppLog.reportError("AppContext.get() should never return null");
        return null;
    }

    public static ArrayList getBuiltInLanguages(Context context) {
        TreeSet treeSet = new TreeSet();
        Resources resources = context.getResources();
        if (resources == null) {
            // With no resources, only English is offered.
            treeSet.add("en");
        } else {
            String[] stringArray = resources.getStringArray(R.array.languages);
            treeSet.addAll(ArraysKt.asList(Arrays.copyOf(stringArray, stringArray.length)));
        }
        return new ArrayList(treeSet);
    }

    public static boolean isLocaleSupported(Context context, Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        ArrayList supportedLanguages = getSupportedLanguages(context);
        // Checks the supported list, which also holds the dev languages, trying the same three
        // forms as getPreferredLanguage.
        return supportedLanguages.contains(language + '-' + country) || supportedLanguages.contains(language + '_' + country) || supportedLanguages.contains(language);
    }

    public static Context setAppLocale(Context context, String language) {
        Locale locale;
        // An empty code means follow the system locale, as it was before any choice was applied.
        if (language.equals("")) {
            locale = defaultLocale;
        } else {
            // Split "xx-YY" or "xx_YY" into language and country, ignoring trailing empty parts.
            List<String> parts = new Regex("[-_]").split(language, 0);
            Collection trimmedParts;
            trim: {
                if (!parts.isEmpty()) {
                    ListIterator<String> iterator = parts.listIterator(parts.size());
                    while (iterator.hasPrevious()) {
                        if (iterator.previous().length() != 0) {
                            // Keeps parts up to the last non-empty one: "en_" splits into "en" and
                            // "", which becomes just "en".
                            trimmedParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                            break trim;
                        }
                    }
                }
                trimmedParts = EmptyList.INSTANCE;
            }
            String[] codes = (String[]) trimmedParts.toArray(new String[0]);
            // If every part is empty, as for "-", codes is empty and this index throws.
            String languageCode = codes[0];
            String countryCode = codes.length > 1 ? codes[1] : "";
            locale = new Locale(languageCode, countryCode);
        }
        if (!isLocaleSupported(context, locale)) {
            locale = new Locale("en");
        }
        // Changes the process-wide default locale as a side effect, beyond the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The given context is left unchanged; callers must use the returned one to see the new
        // locale.
        return context.createConfigurationContext(configuration);
    }
}
