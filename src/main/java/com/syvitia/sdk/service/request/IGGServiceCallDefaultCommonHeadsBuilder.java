/*
 * Builds the common headers for each request and signs them. build() adds a time-based nonce, the
 * game id and two device identifiers, moves any query string from the path into the parameters
 * map, then hashes the headers, the path and the parameters with the secret key into "IGG-Sign".
 * The signature covers every key in sorted order as "k=v" pairs joined by "&", and the secret key
 * is appended before MD5 is taken.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.AppInstallIdProvider;
import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCallDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {

	private static final String TAG = "DefaultCommonHeads";
	
	/**
	 * The game id is sent as a header; the secret key is only appended to the signed string, never
	 * sent.
	 */
	private String gameId;
	private String secretKey;
	private String sdkVersion;
	
	public IGGServiceCallDefaultCommonHeadsBuilder(String gameId,String secretKey, String sdkVersion){
		this.gameId = gameId;
		this.secretKey = secretKey;
		this.sdkVersion = sdkVersion;
	}
	
	/**
	 * The parameters map passed in is modified when the path holds a query string, so the caller
	 * sees the extra pairs.
	 */
	@Override
	public Map<String, String> build(String path,
			Map<String, String> parameters) {
		Map<String, String> commonHeads = new HashMap<String, String>();
		// The current time in milliseconds serves as the nonce, so two builds in the same
		// millisecond share it.
		commonHeads.put("IGG-NonceStr", String.valueOf(System.currentTimeMillis()));
		commonHeads.put("IGG-GameId", gameId);

        // If a lookup throws, the error is logged and the header is still sent, holding an empty
        // string.
        String udid = "";
        try {
            udid = DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        String uuid = "";
        try {
            uuid = new AppInstallIdProvider(DRARIZO.sharedInstance().getApplication()).getAppInstallId();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        commonHeads.put("IGG-UDID", udid);
        Log.i(TAG, "IGG-UDID:" + udid);

        commonHeads.put("IGG-UIID", uuid);

		try{  
			// Only the text before the first "?" and the part up to any second "?" are used.
			// Example: "user/info?id=7&x" leaves path "user/info" with id=7 and x="" added.
			String [] splitPath  = path.split("\\?");

			if( null != splitPath && splitPath.length > 1 ){
				path = splitPath[0];
				String queryPart = splitPath[1];

				String[] queryList = queryPart.split("&");
				for( String i: queryList ){
					// The split happens at the first "=", so "t=a=b" gives key "t" and value
					// "a=b".
					int indexOfEqualMark = i.indexOf("=");
					// A part without "=" is a key with an empty value.
					if (indexOfEqualMark < 0) {
						parameters.put(i, "");
						continue;
					}
					parameters.put(i.substring(0,indexOfEqualMark), i.substring(indexOfEqualMark+1));
				}
			}

	    } catch (Exception e) {
	        // A null path or null parameters map throws here and is only printed; the path and
	        // parameters are then signed as they are.
	        e.printStackTrace();  
	    }
		
		// Signing uses the path without its query string, while the headers built so far are part
		// of the signed data.
		addSignature(path, commonHeads, parameters);
		// The version header is added after signing, so it is not covered by IGG-Sign.
		commonHeads.put("IGG-Ver", this.sdkVersion);
		return commonHeads;
	}
	
	private void addSignature(String path, Map<String, String> commonHeads, Map<String, String> parameters){
        // Later puts replace earlier ones, so a parameter whose key matches a header name or
        // "Resource" overrides that value in the signed data.
        Map<String, String> verifyMap = new HashMap<String, String>();
        if (null != commonHeads && commonHeads.size() > 0) {
            verifyMap.putAll(commonHeads);
        }
        if (!TextUtils.isEmpty(path)) {
            Log.i(TAG, "Resource:" + path);
            verifyMap.put("Resource", path);
        }
        if (null != parameters && parameters.size() > 0) {
            verifyMap.putAll(parameters);
        }
        
        // build() always adds headers first, so this check holds there; toQueryString needs at
        // least one key.
        if( verifyMap.size() > 0 ){
            commonHeads.put("IGG-Sign", new MD5().getMD5ofStr(toQueryString(sortByKey(verifyMap))+secretKey));
        }
        
    }
	
	/**
	 * A bubble sort by isGreaterThan, giving ascending order by character codes; the LinkedHashMap
	 * keeps that order for toQueryString.
	 */
	private Map<String, String> sortByKey(Map<String, String> map) {
        Object[] key_arr = map.keySet().toArray();
        String tempKey;
        // 冒泡法，注意j定义的范围，j顺序改变便可以改变排序的顺序
        for (int i = 0; i < key_arr.length - 1; i++) {
            for (int j = 0; j < key_arr.length - i - 1; j++) {
                if (isGreaterThan((String) key_arr[j], (String) key_arr[j + 1])) {
                    tempKey = (String) key_arr[j];
                    key_arr[j] = key_arr[j + 1];
                    key_arr[j + 1] = tempKey;
                }
            }
        }
        // 返回一个新的key排好序的map
        Map<String, String> sortedMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < key_arr.length; i++) {
            sortedMap.put((String) key_arr[i], map.get(key_arr[i]));
        }
        return sortedMap;
    }
	
	/**
	 * For non-null keys the result matches str1.compareTo(str2) > 0; a null on either side gives
	 * false, so it never swaps. Example: "IGG-GameId" against "IGG-NonceStr" first differ at index
	 * 4, 'G' (71) below 'N' (78), so false.
	 */
	private boolean isGreaterThan(String str1, String str2) {
        boolean result = false;
        if (str1 == null || str2 == null) {
            return result;
        }
        // 将字符串转为单个字符，存入字符数组
        char[] ch1 = str1.toCharArray();
        char[] ch2 = str2.toCharArray();
        char tc1;
        char tc2;
        // 循环最小的次数
        int i = ch1.length > ch2.length ? ch2.length : ch1.length;
        for (int j = 0; j < i; j++) {
            // 取ch1、ch2的第j个字母做比较(取char中的ASCII码值比较，A-65,0-48,a-97)
            tc1 = ch1[j];
            tc2 = ch2[j];
            if (tc1 > tc2) {
                result = true;
                break;
            } else if (tc1 < tc2) {
                result = false;
                break;
            } else {
                result = false;
                continue;
            }
        }
        // With one key the start of the other, the longer one sorts after it.
        if (str1.startsWith(str2) && ch1.length > ch2.length) {
            // Example: "IGG-UDID" against "IGG-UD" match for six chars, then the longer first key
            // makes this true.
            result = true;
        }
        return result;
    }
	
	/**
	 * 将Map转换成"k1=v1&k2=v2"形式的字符串,不包含问号(值进行URLEncoding)
	 *
	 * @param parameters
	 *            指定的Map
	 * @return Map转换后的字符串
	 */
	private String toQueryString(Map<String, String> parameters) {
		// Keys come in the map's iteration order, which is the sorted order when called from
		// addSignature.
		List<String> keyList = new ArrayList<String>(parameters.keySet());

		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < keyList.size() - 1; x++) {
			String key = keyList.get(x);
			sb.append(toParam(key, parameters.get(key),true)).append("&");
		}
		String lastKey = keyList.get(keyList.size() - 1);
		sb.append(toParam(lastKey, parameters.get(lastKey),true));

		return sb.toString();
	}
	
	/**
	 * Only the value is encoded, never the key; if the encoder throws, the raw value is appended
	 * instead.
	 */
	private String toParam(String key, String value, boolean encoding) {
		 StringBuilder sb=new StringBuilder();
		 sb.append(key);
		 sb.append("=");
		 if(encoding){
			 try {
				sb.append(IGGURLEncoder.encode(value));
			} catch (Exception e) {
				sb.append(value);
			}
		 }else{
			 sb.append(value);
		 }
		
		 return sb.toString();
	}

	
	
}
