/*
 * Checks, for each language number 1 to 4, that the id CommonUtils.getString returns reads the
 * same as the app's own resources under the matching locale, then puts language 2 back even if an
 * assertion fails.
 */
package com.meldero.am.tws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Configuration;

import com.meldero.am.tws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** CommonUtils.getString: the id it returns reads in the language chosen on the language screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTextTest {

    @Test
    public void getStringFollowsTheChosenLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // Index 0 is null so each language number picks its own locale: 1 Chinese, 2 English, 3
        // Japanese, 4 Korean.
        Locale[] locales = {null, Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.JAPANESE, Locale.KOREAN};
        String[] texts = new String[5];
        try {
            for (int language = 1; language <= 4; language++) {
                MMKVUtils.language.set(language);
                texts[language] = app.getString(CommonUtils.getString(R.string.about));
                Configuration config = new Configuration(app.getResources().getConfiguration());
                config.setLocale(locales[language]);
                assertEquals(app.createConfigurationContext(config).getString(R.string.about), texts[language]);
            }
        } finally {
            MMKVUtils.language.set(2);
            CommonUtils.getString(R.string.about);
        }
        // Different texts show the locales really differ, so the loop's equalities can't pass just
        // because every locale falls back to one string.
        assertNotEquals(texts[2], texts[3]);
        assertNotEquals(texts[1], texts[4]);
    }
}
