/*
 * Maps the device's country code to a currency, and a currency to a display label. detectByCountry
 * fills a static country-to-currency-name table on its first call, looks up the application's
 * upper-cased country code, and returns the caller's default when that country is absent.
 * getDisplayName uses a second static table, also filled on first use, and falls back to the enum
 * constant's name. Both tables are built once and then shared by every later call.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Detect currency by country code
 */
public class IGGCurrency {

    public enum Currency {
        USD, RMB, EUR, TWD, BRL, MXN, THB, RUB, JPY, KRW, IDR, VND, AED, QAR, EGP, INR, SGD, CAD, GBP, AUD, MOP, PHP, COP, MYR, TRY, SAR, CZK
    }
    private static HashMap<String, String> countryCurrencies;
    private static HashMap<String, String> displayNames;

    public static Currency detectByCountry(Currency defaultCurrency) {

        // Filled only while the map is still null, so later calls reuse it. Several euro countries
        // share EUR, and AS maps to USD.
        if (countryCurrencies == null) {
            countryCurrencies = new HashMap<String, String>();
            countryCurrencies.put("AS", Currency.USD.name());
            countryCurrencies.put("TW", Currency.TWD.name());
            countryCurrencies.put("BR", Currency.BRL.name());
            countryCurrencies.put("MX", Currency.MXN.name());
            countryCurrencies.put("TH", Currency.THB.name());
            countryCurrencies.put("RU", Currency.RUB.name());
            countryCurrencies.put("JP", Currency.JPY.name());
            countryCurrencies.put("KR", Currency.KRW.name());
            countryCurrencies.put("VN", Currency.VND.name());
            countryCurrencies.put("ID", Currency.IDR.name());
            countryCurrencies.put("CN", Currency.RMB.name());
            countryCurrencies.put("DE", Currency.EUR.name());
            countryCurrencies.put("ES", Currency.EUR.name());
            countryCurrencies.put("IT", Currency.EUR.name());
            countryCurrencies.put("PT", Currency.EUR.name());
            countryCurrencies.put("FR", Currency.EUR.name());

            countryCurrencies.put("AE", Currency.AED.name());
            countryCurrencies.put("QA", Currency.QAR.name());
            countryCurrencies.put("EG", Currency.EGP.name());

            countryCurrencies.put("IN", Currency.INR.name());
            countryCurrencies.put("SG", Currency.SGD.name());
            countryCurrencies.put("CA", Currency.CAD.name());
            countryCurrencies.put("GB", Currency.GBP.name());
            countryCurrencies.put("AU", Currency.AUD.name());
            countryCurrencies.put("MO", Currency.MOP.name());
            countryCurrencies.put("PH", Currency.PHP.name());
            countryCurrencies.put("CO", Currency.COP.name());
            countryCurrencies.put("MY", Currency.MYR.name());

            countryCurrencies.put("TR", Currency.TRY.name());

            countryCurrencies.put("SA", Currency.SAR.name());

            countryCurrencies.put("CZ", Currency.CZK.name());

        }

        // Upper-casing with Locale.US lets a code such as "jp" match the "JP" key whatever the
        // device's default locale is.
        String countryCode = DeviceUtil.getCountryCode(DRARIZO.sharedInstance().getApplication()).toUpperCase(Locale.US);
        String currencyName = countryCurrencies.get(countryCode);
        // A country with no entry, for example "US" itself or "NZ", gets the caller's default
        // currency.
        if (currencyName == null) {
            return defaultCurrency;
        }

        // Every stored value comes from a Currency constant's name(), so valueOf always finds a
        // matching constant.
        return Currency.valueOf(currencyName);

    }

    public static String getDisplayName(Currency currency) {

        if (displayNames == null) {
            displayNames = new HashMap<String, String>();
            displayNames.put(Currency.TWD.name(), "NT$");
        }

        // Only TWD has a custom label, "NT$"; any other currency, such as JPY, is shown as its
        // constant name "JPY".
        String displayName = displayNames.get(currency.name());
        if (displayName == null) {
            return currency.name();
        }

        return displayName;

    }


}
