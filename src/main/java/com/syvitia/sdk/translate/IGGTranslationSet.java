package com.syvitia.sdk.translate;

import com.syvitia.sdk.DRARIZOConstant;

import java.util.HashMap;
import java.util.List;

/**
 * The IGGTranslationSet class is used to get the translations and the relative information.
 */
public class IGGTranslationSet {
    /**
     * Exactly one of textList or textMap is filled, depending on whether the set was made by index
     * or by name.
     */
    private List<HashMap<String, String>> textList;
    private HashMap<String, HashMap<String, String>> textMap;
    private DRARIZOConstant.IGGTranslationType translationType;
    private String sourceLanguage;
    private List<IGGTranslationSource> sources;
    private String language;


    public IGGTranslationSet(DRARIZOConstant.IGGTranslationType translationType, String sourceLanguage, List<IGGTranslationSource> sources, String language) {
        this.translationType = translationType;
        this.sourceLanguage = sourceLanguage;
        this.sources = sources;
        this.language = language;
    }

    /**
     * Gets a translation by its index in the collection.
     * @param index The index of the translation.
     * @return Translation object
     */
    public IGGTranslation getByIndex(int index) {
        // The same index is used for textList and sources, so both lists must be in the same order
        // and have the same length.
        HashMap<String, String> map = this.textList.get(index);
        String text = map.get("t");
        String sourceLanguage = map.get("l");

        // A detected language is this entry's source language; without one the set's is used.
        if (sourceLanguage == null || sourceLanguage.equals("")) {
            sourceLanguage = this.sourceLanguage;
        }

        IGGTranslation translation = new IGGTranslation(text, this.language);
        translation.setSourceInfo(sourceLanguage, this.sources.get(index));
        return translation;
    }

    /**
     * Gets a translation by its name.
     * @param name The name of the translation.
     * @return Translation object
     */
    public IGGTranslation getByName(String name) {
        // Throws NullPointerException if name is not in the map, because get returns null.
        HashMap<String, String> map = this.textMap.get(name);
        String text = map.get("t");
        String sourceLanguage = map.get("l");

        if (sourceLanguage == null || sourceLanguage.equals("")) {
            sourceLanguage = this.sourceLanguage;
        }

        IGGTranslation translation = new IGGTranslation(text, this.language);
        // Every source is cast to IGGTranslationNamedSource. If several sources share the name,
        // the last one wins. With no match, the translation has no source info.
        for (int i = 0; i < this.sources.size(); i++) {
            IGGTranslationNamedSource source = (IGGTranslationNamedSource) this.sources.get(i);

            if (source.getName().equals(name)) {
                translation.setSourceInfo(sourceLanguage, source);
            }
        }

        return translation;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.textMap = map;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.textList = list;
    }

    /**
     * Gets the type of the translation set.
     * @return IGGTranslationType
     */
    public DRARIZOConstant.IGGTranslationType getType() {
        return translationType;
    }
}
