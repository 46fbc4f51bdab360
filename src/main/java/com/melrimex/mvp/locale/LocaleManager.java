/*
 * Stores the chosen UI language in default shared preferences and builds contexts whose resources
 * use that language.
 */
package com.melrimex.mvp.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LocaleManager {

  public static String getSavedLanguage(Context context) {
    // Falls back to the device's language code, for example "en", when no language has been saved.
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("language_key", Locale.getDefault().getLanguage());
  }

  public static ArrayList<String> getSupportedLanguages() {
    return new ArrayList<>(Arrays.asList("ru", "en", "es"));
  }

  public static Locale getCurrentLocale(Context context) {
    Configuration config = context.getResources().getConfiguration();

    // API 24+ reads the first locale from the locale list; older versions read the single locale
    // field.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
  }

  public static Context wrapContext(Context context) {
    return updateResources(context, getSavedLanguage(context));
  }

  private static void saveLanguage(Context context, String language) {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString("language_key", language)
        .apply();
  }

  public static void setLanguage(Context context, String language) {
    saveLanguage(context, language);
    // The returned context is discarded here. The saved value takes effect when wrapContext next
    // runs in an activity's attachBaseContext, while Locale.setDefault changes the process default
    // at once.
    updateResources(context, language);
  }

  private static Context updateResources(Context context, String language) {
    // Builds a locale from the language code alone, such as "es", with no country, and makes it
    // the default for the whole process.
    Locale locale = new Locale(language);
    Locale.setDefault(locale);

    Resources resources = context.getResources();

    // Copies the current configuration so the original context's resources are left unchanged and
    // only the new context uses the locale.
    Configuration configuration = new Configuration(resources.getConfiguration());
    configuration.setLocale(locale);

    context = context.createConfigurationContext(configuration);
    return context;
  }
}
