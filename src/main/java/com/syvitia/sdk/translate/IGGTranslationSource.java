/*
 * Holds one text to translate, fixed when the object is built; IGGTranslationNamedSource adds a
 * name to it.
 */
package com.syvitia.sdk.translate;

/**
 * A text to translate.
 */
public class IGGTranslationSource {
    private String text;

    public IGGTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
