package com.syvitia.sdk.translate;

/**
 * A text to translate under a name; its translation is looked up by that name.
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {
    private String name;

    public IGGTranslationNamedSource(String name, String text) {
        super(text);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
