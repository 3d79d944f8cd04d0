package com.syvitia.util;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one top-level value out of a JSON or XML document.
 */
public class DataInterchangeFormatUtils {

    /**
     * The value under the key as text; an object value comes back as its JSON.
     */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        // Throws JSONException when the text is not an object or the key is absent. A number or
        // boolean value comes back as its text.
        return new JSONObject(json).getString(key);
    }

    /**
     * The text of the first element named key, or "" when there is none.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // The first start tag with that name counts at any depth, not only at the top level.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                // nextText throws XmlPullParserException when the element holds child elements
                // instead of plain text.
                return parser.nextText();
            }
        }
        return "";
    }
}
