/*
 * Builds an app configuration from a server response: `create` splits the X-IGG response header
 * into protocol number, id, update time, source, node, server timestamp and client IP. It then
 * decrypts the metadata body, trying JSON first and XML second, and reads the game flags from it.
 * `shouldUpdateFromBackupChannel` later uses those flags. When the lowest flag bit is set, it asks
 * the server through the nested service client whether the current session's account should
 * download the APK from the backup channel. Every outcome reaches the listener as an exception
 * paired with a boolean that is false on any error.
 */
package com.syvitia.sdk.bean;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGServerListDecryptUtil;
import com.syvitia.sdk.service.request.IGGServiceClient;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.IGGExcutor;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This JavaBean class is used to store and parse configuration information
 * from the server: the values carried in the X-IGG HTTP response header and
 * the encrypted metadata in the response body.
 * 
 */
public class IGGAppConfig implements Serializable {
	private static final long serialVersionUID = 4318838659250781722L;
	private final static String TAG = "IGGAppConfig";
	private int id;
	private String updateAt;
	private String rawString;
	private String metaData;
	private long serverTimestamp;
	private String clientIP;
	private DRARIZOConstant.IGGAppSource source;
	private String protocolNumber;
	private String node;
	/**
	 * Stays null when the metadata has no integer at flags.game or cannot be parsed, and
	 * `shouldUpdateFromBackupChannel` reports that case as error 100106.
	 */
	private Integer gameFlags = null;
	
	
	public static interface IGGCheckApkUpdateChannelResultListener {
		void onResult(IGGException exception, boolean fromBackupChannel);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUpdateAt() {
		return updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	public String getRawString() {
		return rawString;
	}
	public void setRawString(String rawString) {
		this.rawString = rawString;
	}
	public String getMetaData() {
		return metaData;
	}
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
	public DRARIZOConstant.IGGAppSource getSource() {
		return source;
	}
	public void setSource(DRARIZOConstant.IGGAppSource source) {
		this.source = source;
	}
	public long getServerTimestamp() {
		return serverTimestamp;
	}
	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	public String getProtocolNumber() {
		return protocolNumber;
	}
	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}
	public String getNode() {
		return node;
	}
	public void setNode(String node) {
		this.node = node;
	}
	public void setGameFlags(Integer gameFlags) {
		this.gameFlags = gameFlags;
	}

	/**
	 * 是否要用备用渠道去下载新的APK。 <br>
	 * 当游戏标志允许备用渠道时，向服务器查询当前登录账号是否应采用备用渠道；否则回调错误。
	 * 
	 * @param listener
	 *        需要用备用渠道去下载新的APK才会回调true
	 */
	public void shouldUpdateFromBackupChannel(final IGGCheckApkUpdateChannelResultListener listener) {
		// The check is submitted to IGGExcutor instead of running inline, so the listener is
		// called from that task or from the network client's callbacks.
		IGGExcutor.instance().execute(new Runnable() {
			public void run() {
				if (gameFlags == null) {
					IGGException error = IGGExceptionUtils.instantiatedIGGException(
							"100106",
							"20",
							5001);
					listener.onResult(error, false);
					return;
				}

				// Only the lowest bit decides. For example, flags 5 (binary 101) gives 5 & 1 = 1
				// and queries the server, while flags 2 gives 0 and reports error 100107.
				if ((gameFlags & 0x00000001) == 1) {
					new CheckUpdateChannelClient(DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey())
							.checkFromBackupChannel(listener);
				} else {
					IGGException error = IGGExceptionUtils.instantiatedIGGException(
							"100107",
							"20",
							5001);
					listener.onResult(error, false);
				}
			}
		});
	}

	/**
	 * Header parsing and metadata parsing fail independently. If the X-IGG header is missing, or
	 * any header part is malformed, the outer catch logs it and the fields not yet set keep their
	 * defaults, while the metadata is still processed.
	 */
	public static IGGAppConfig create(Map<String, List<String>> resHeaderFields, String metaData) {
		IGGAppConfig config = new IGGAppConfig();
		
		config.setRawString(metaData);
		
		List<String> igg = resHeaderFields.get("X-IGG");
		try {
			// protocolNumber,id,updateAt,source,node;serviceTime=...;clientInfo=...
			String x_igg = igg.get(0);
			if (!TextUtils.isEmpty(x_igg)) {
				String[] array = x_igg.split(";");
				if (Arrays.isValid(array)) {

					// The first segment needs at least five comma-separated fields, or the index
					// access throws into the outer catch and skips the timestamp and IP too. For
					// example, "P,42,U,21,N" gives protocol P, id 42, source REMOTE and node N.
					String[] data = array[0].split(",");
					if (Arrays.isValid(data)) {

						config.setProtocolNumber(data[0]);
						config.setId(Integer.parseInt(data[1]));
						config.setUpdateAt(data[2]);

						// Any source code other than the three matched here leaves the source
						// null.
						String sourceCode = data[3];
						if (sourceCode.equals("21")) {
							config.setSource(DRARIZOConstant.IGGAppSource.REMOTE);
						} else if (sourceCode.equals("11")) {
							config.setSource(DRARIZOConstant.IGGAppSource.LOCAL);
						} else if (sourceCode.equals("12")) {
							config.setSource(DRARIZOConstant.IGGAppSource.RESCUE);
						}
						config.setNode(data[4]);
					}

					// serviceTime=<server timestamp>
					String[] serviceTime = array[1].split("=");
					// The second and third segments are read by position, so they must be
					// "serviceTime=..." and "clientInfo=..." in that order.
					Log.e(TAG, "serviceTime:" + serviceTime[1]);
					config.setServerTimestamp(Long.parseLong(serviceTime[1]));

					// clientInfo=<client IP as a number>
					String[] clientInfo = array[2].split("=");
					Log.e(TAG, "clientInfo[1]:" + clientInfo[1]);
					// The inner catch keeps an unparsable client number from discarding the other
					// header fields, and the IP is then stored as an empty string.
					String ip = "";
					try {
						ip = IPUtils.longToIP(Long.parseLong(clientInfo[1]));
						Log.e(TAG, "ip:" + ip);
					} catch (Exception e) {
					}
					config.setClientIP(ip);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		// If decryption fails, the metadata is stored as an empty string, which parseGameFlags
		// then cannot parse as JSON, so the game flags become null.
		String metaDataContent = "";
		try {
			metaDataContent = decryptMetaData(metaData);
			Log.i(TAG, "metaData:" + metaDataContent);
		} catch (Exception e) {
			Log.e(TAG, "parse metadata error.", e);
		}
		config.setMetaData(metaDataContent);
		config.setGameFlags(parseGameFlags(metaDataContent));
		return config;
	}

	/**
	 * Reads the integer at flags.game and returns null on any parse failure, including a missing
	 * key or a non-JSON string.
	 */
	private static Integer parseGameFlags(String metaDataContent) {
		Integer gameFlags = null;
		try {
			JSONObject metaDataJson = new JSONObject(metaDataContent);
			gameFlags = metaDataJson.getJSONObject("flags").getInt("game");
			Log.i(TAG, "gameFlags:" + gameFlags);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return gameFlags;
	}

	/**
	 * Only a JSONException from the JSON path triggers the XML attempt. IO or XML parser
	 * exceptions from the fallback propagate to the catch in `create`.
	 */
	private static String decryptMetaData(String metadata) throws IOException, XmlPullParserException {
		String metaDataContent = "";
		try {
			metaDataContent = decryptMetaDataFromJson(metadata);
			Log.i(TAG, "metaData(from json):" + metaDataContent);
		} catch (JSONException e) {
			Log.e(TAG, "parse metadata error.", e);
			metaDataContent = decryptMetaDataFromXml(metadata);
			Log.i(TAG, "metaData(from xml):" + metaDataContent);
		}
		return metaDataContent;
	}

	/**
	 * The encrypted payload is taken from the "_" key and decrypted with the application context.
	 */
	private static String decryptMetaDataFromJson(String metadata) throws JSONException {
		return new IGGServerListDecryptUtil().decrypt(DRARIZO.sharedInstance().getApplication(),
				DataInterchangeFormatUtils.getValueByKeyFromJson(metadata, "_"));
	}

	private static String decryptMetaDataFromXml(String metadata) throws IOException, XmlPullParserException {
		return new IGGServerListDecryptUtil().decrypt(DRARIZO.sharedInstance().getApplication(),
				DataInterchangeFormatUtils.getValueByKeyFromXml(metadata, "_"));
	}

	private static class CheckUpdateChannelClient extends IGGServiceClient {
		public CheckUpdateChannelClient(String gameId, String secret) {
			super(gameId, secret);
		}

		@Override
		protected String getRestDomain() {
			return IGGURLHelper.getIGGCheckAppUpdateChannelApi();
		}

		@Override
		protected String getAppVersion() {
			return "1.0";
		}

		/**
		 * The resource path is built from the game id and the current session's IGG id, so it
		 * relies on `IGGSession.currentSession` being set when this runs.
		 */
		public void checkFromBackupChannel(final IGGCheckApkUpdateChannelResultListener listener) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("udid", DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
			params.put("brand", Build.BRAND);
			params.put("model", Build.MODEL);
			
			listResources("gp/" + DRARIZO.sharedInstance().getGameId() + "/" + IGGSession.currentSession.getIGGId(), params, null, new ResponseListener() {
				public void onSuccess(JSONObject result) {
					try {
						JSONObject jResult = result.getJSONObject("data");
						// A success response must hold data.from_backup_channel as a boolean.
						// Otherwise the catch below reports error 100104 with false.
						listener.onResult(IGGException.noneException(), jResult.getBoolean("from_backup_channel"));
					} catch (Exception e) {
						listener.onResult(IGGExceptionUtils.instantiatedIGGException(
								"100104",
								"20",
								5001), false);
					}

				}

				public void onBusinessError(int errorCode, JSONObject error) {
					listener.onResult(IGGExceptionUtils.instantiatedIGGException(
							"100105",
							"10",
							errorCode), false);
				}

				public void onFail(int errorCode) {
					IGGException exception = IGGExceptionUtils.instantiatedIGGException(
							"100102",
							"20",
							errorCode);
					// Transport codes 3000 and 4000 map to 100103, and 5000, 5001 and 6000 map to
					// 100104. Any other code keeps 100102, and the original error code is always
					// passed through.
					switch (errorCode) {
					case 3000:
					case 4000: {
						exception = IGGExceptionUtils.instantiatedIGGException(
								"100103",
								"20",
								errorCode);
					}
						break;
					case 6000: {
						exception = IGGExceptionUtils.instantiatedIGGException(
								"100104",
								"20",
								errorCode);
					}
						break;
					case 5000:
					case 5001: {
						exception = IGGExceptionUtils.instantiatedIGGException(
								"100104",
								"20",
								errorCode);
					}
						break;
					}
					listener.onResult(exception, false);
				}
			});
		}
	}

}
