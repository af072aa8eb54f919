/*
 * Applies the saved language before each screen creates its views: attachBaseContext runs ahead of
 * onCreate, so every resource lookup and layout afterwards uses that locale and its text
 * direction.
 */
package com.evtavia.classicalrealtabla;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The screens' base: each starts in the language saved as LNG_CODE in "language_pref", laid out
 * in that language's direction.
 */
public class BaseActivity extends AppCompatActivity {
    /** The language chosen on the language screen, saved by its done button. */
    public static String selectedLanguageCode;

    @Override
    protected void attachBaseContext(Context base) {
        // With no saved code, the system configuration is kept unchanged.
        String code = base.getSharedPreferences("language_pref", MODE_PRIVATE).getString("LNG_CODE", null);
        if (code == null) {
            super.attachBaseContext(base);
            return;
        }
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        // A copy, so the base context's own configuration is left as it was.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
