/*
 * Builds a configuration with the stored language's locale and wraps contexts in it; the
 * activities call wrap from attachBaseContext.
 */
package friedrich.georg.airbattery.util

import android.content.Context
import android.content.res.Configuration
import app.device.Language
import app.settings2.Settings2
import java.util.Locale

/**
 * Applies the language chosen in the custom-language setting; the default entry keeps the
 * system's.
 */
object LocaleHelper {
    fun configuration(ctx: Context): Configuration {
        // A copy, so the context's own configuration stays unchanged.
        val configuration = Configuration(ctx.resources.configuration)
        val key = Settings2.customLanguage.get(ctx)
        // A stored key matching no Language entry gives null, which keeps the system locale.
        val language = Language.values().firstOrNull { it.key == key }
        // A missing country code becomes an empty country.
        language?.languageTag?.let { configuration.setLocale(Locale(it, language.countryCode ?: "")) }
        return configuration
    }

    fun wrap(ctx: Context): Context = ctx.createConfigurationContext(configuration(ctx))
}
