package com.syvitia.sdk.translate;

/**
 * The IGGTranslation class is used to get the translation information.
 */
public class IGGTranslation {
    /**
     * Holds one translated text and, once setSourceInfo has run, the source it came from.
     */
    private String text;
    private String language;
    private String sourceLanguage;
    private IGGTranslationSource source;

    public IGGTranslation(String text, String language) {
        this.text = text;
        this.language = language;
    }

    public void setSourceInfo(String sourceLanguage, IGGTranslationSource source) {
        this.sourceLanguage = sourceLanguage;
        this.source = source;
    }

    /**
     * Gets the translated text of this piece of translation.
     * @return Translated text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the language and Country/Region codes of the translation.
     * @return languageCode
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Gets the language of the source.
     * @return sourceLanguage
     */
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    /**
     * Gets the original text of this piece of translation.
     * @return Original text string
     */
    public String getSourceText() {
        // Requires setSourceInfo to have been called first; otherwise source is null and this
        // throws.
        return source.getText();
    }
}
