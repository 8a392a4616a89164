/*
 * Lists the app languages the user can pick, each with a numeric key, a label string and an
 * optional language tag and country code; DEFAULT has neither.
 */
package app.device

import androidx.annotation.StringRes
import friedrich.georg.airbattery.R

/**
 * A selectable app language.
 * @param key Numeric key of the entry
 * @param labelRes Id of the string shown for the entry
 * @param languageTag Language code, null for the default
 * @param countryCode Country code, if any
 */
@Suppress("EnumEntryName")
enum class Language(
    val key: Int,
    @StringRes val labelRes: Int,
    val languageTag: String?,
    val countryCode: String?
) {
    /**
     * Keys are unique and cover 0 to 28 without gaps, but declaration order differs, so ordinal
     * and key differ, e.g. GERMAN has ordinal 2 and key 4.
     */
    DEFAULT(0, R.string.locale_default, null, null),
    ENGLISH(1, R.string.locale_en, "en", null),
    GERMAN(4, R.string.locale_de, "de", null),
    SWEDISH(19, R.string.locale_sv, "sv", null),
    DUTCH(12, R.string.locale_nl, "nl", null),
    /**
     * Norwegian carries a country code though no other entry shares its nb tag.
     */
    NORWEGIAN(23, R.string.locale_nb_NO, "nb", "NO"),
    ITALIAN(9, R.string.locale_it, "it", null),
    SPANISH(6, R.string.locale_es, "es", null),
    CATALAN(3, R.string.locale_ca, "ca", null),
    FRENCH(7, R.string.locale_fr, "fr", null),
    GALICIAN(18, R.string.locale_gl, "gl", null),
    GREEK(5, R.string.locale_el, "el", null),
    /**
     * Entries sharing a tag, such as the two Portuguese and two Chinese ones, differ only by
     * country code.
     */
    PORTUGUESE_EUROPEAN(20, R.string.locale_pt_PT, "pt", "PT"),
    PORTUGUESE_BRAZIL(21, R.string.locale_pt_BR, "pt", "BR"),
    POLISH(13, R.string.locale_pl, "pl", null),
    RUSSIAN(14, R.string.locale_ru, "ru", null),
    ROMENIAN(25, R.string.locale_ro, "ro", null),
    UKRAINIAN(26, R.string.locale_uk, "uk", null),
    SLOVEKIAN(27, R.string.locale_sk, "sk", null),
    CZECH(28, R.string.locale_cs, "cs", null),
    TURKISH(22, R.string.locale_tr, "tr", null),
    HEBREW(8, R.string.locale_he, "he", null),
    ARABIC(2, R.string.locale_ar, "ar", null),
    FARSI(24, R.string.locale_fa, "fa", null),
    VIETNAMESE(15, R.string.locale_vi, "vi", null),
    JAPANESE(10, R.string.locale_ja, "ja", null),
    KOREAN(11, R.string.locale_ko, "ko", null),
    CHINESE_SIMPLIFIED(16, R.string.locale_zh_CN, "zh", "CN"),
    CHINESE_TRADITIONAL(17, R.string.locale_zh_TW, "zh", "TW");
}
