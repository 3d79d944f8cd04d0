/*
 * Holds an item's price data parsed from a JSON object, with the display currency chosen from the
 * device country. createFromJSON fills the raw per-currency price string, the memo and the USD
 * price, then sets the currency. getPrice, getFormattedPrice and getPriceByCurrency all resolve a
 * price by scanning that raw string for the currency's entry. createFromJSON leaves the
 * third-party id and the Google Play price strings unset; the Google Play values can be set later
 * through setters.
 */
package com.syvitia.sdk.payment.bean;

import android.util.Log;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPurchase implements Serializable {

    public static final String TAG = "IGGGameItemPurchase";
    private IGGCurrency.Currency currency;
    private double USDPrice;
    private String priceRawConfig;
    private String memo;
    private String thirdPartyId;
    private String googlePlayOriginalCurrencyPrice;
    private String googlePlayCurrencyPrice;
    private String googlePlayPriceCurrencyCode;


    /**
     * A null or missing pcc_price_cfg becomes an empty string, so later lookups can split it
     * safely and simply find no currency; a null or missing pcc_price_usd becomes 0.
     */
    public static synchronized IGGGameItemPurchase createFromJSON(JSONObject json) throws JSONException {

        IGGGameItemPurchase purchase = new IGGGameItemPurchase();

        if (!json.isNull("pcc_price_cfg")) {
            purchase.priceRawConfig = json.getString("pcc_price_cfg");
        } else {
            purchase.priceRawConfig = "";
        }

        // Unlike the price fields, pcc_memo is read with getString, so a missing key throws
        // JSONException out of this method.
        purchase.memo = json.getString("pcc_memo");

        if (!json.isNull("pcc_price_usd")) {
            // The USD price arrives as a string and is parsed; a non-numeric value throws
            // NumberFormatException.
            purchase.USDPrice = Double.parseDouble(json.getString("pcc_price_usd"));
        } else {
            purchase.USDPrice = 0;
        }

        //currency is detected from the device country code
        purchase.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);

        return purchase;

    }

    public IGGCurrency.Currency getCurrency() {
        return currency;
    }

    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }


    public double getUSDPrice() {
        return USDPrice;
    }

    public double getPrice() throws Exception {
        return getPriceByCurrency(this.currency);
    }

    /**
     * Uses the default locale's number format, so 1234.5 may appear as "1,234.5" or "1.234,5".
     */
    public String getFormattedPrice() throws Exception {
        return NumberFormat.getNumberInstance().format(getPriceByCurrency(this.currency));
    }

    /**
     * Throws when the raw config has no entry for the currency, which makes getPrice and
     * getFormattedPrice throw as well.
     */
    public double getPriceByCurrency(IGGCurrency.Currency currency) throws Exception {
        String[] priceConfig = lookUpCurrencyPrice(currency.name());
        if (priceConfig == null) {
            throw new Exception(String.format("The price of %s is not found", currency.name()));
        }
        // Index 1 is the text after the colon: with config "JPY:120|USD:0.99" and JPY this returns
        // 120.0. An entry with no colon has no index 1 and throws here.
        return Double.parseDouble(priceConfig[1]);
    }

    public String getCurrencyDisplay() {
        return IGGCurrency.getDisplayName(this.currency);
    }

    public String getPriceRawConfig() {
        return priceRawConfig;
    }


    public synchronized String getMemo() {
        return memo;
    }

    public synchronized String getThirdPartyId() {
        return thirdPartyId;
    }

    public synchronized String getGooglePlayCurrencyPrice() {
        return googlePlayCurrencyPrice;
    }

    public synchronized void setGooglePlayCurrencyPrice(String googlePlayCurrencyPrice) {
        this.googlePlayCurrencyPrice = googlePlayCurrencyPrice;
    }


    public String getGooglePlayOriginalCurrencyPrice() {
        return googlePlayOriginalCurrencyPrice;
    }

    public void setGooglePlayOriginalCurrencyPrice(String googlePlayOriginalCurrencyPrice) {
        this.googlePlayOriginalCurrencyPrice = googlePlayOriginalCurrencyPrice;
    }

    public String getGooglePlayPriceCurrencyCode() {
        return googlePlayPriceCurrencyCode;
    }

    public void setGooglePlayPriceCurrencyCode(String googlePlayPriceCurrencyCode) {
        this.googlePlayPriceCurrencyCode = googlePlayPriceCurrencyCode;
    }

    // priceRawConfig has the form "CUR:price|CUR:price|..."
    private String[] lookUpCurrencyPrice(String currency) {

        Log.i(TAG, "lookUpCurrencyPrice for " + currency);
        // The pipe is escaped because split takes a regular expression.
        String[] array = this.priceRawConfig.split("\\|");

        for (int arrayI = 0; arrayI < array.length; arrayI++) {
            String[] item = array[arrayI].split(":");
            // Codes match exactly and case-sensitively; if a currency appears twice, the first
            // entry wins.
            if (item[0].equals(currency)) {
                return item;
            }
        }

        return null;

    }

}
