package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏支付网络服务类.
 * 提供了游戏支付内部使用的网络调用、如查询限额，获取道具信息，获取订单号，创建微信和支付宝订单等。
 */
public class IGGPaymentService extends IGGService {

	/**
	 * Callback for requestLimitState. On any failure `results` is null. On success it holds one
	 * entry per element of the response's "data" array, in the same order.
	 */
	public interface IGGPaymentLimitStateListener {

		/**
		 * onPaymentLimitStateFinished() 游戏限额返回
		 * @param exception 异常对象
		 * @param results 游戏限额结果
		 */
		void onPaymentLimitStateFinished(IGGException exception, List<IGGPaymentLimitStateResult> results);
	}

	public interface PaymentItemsListener {
		/**
		 * 获取道具方法.
		 *
		 * @param exception 错误信息
		 * @param itemsJson 道具JSON字符串.
		 */
		void onPaymentItemsLoadFinished(IGGException exception, String itemsJson);
	}

	public interface PaymentItemsListListener {
		/**
		 * 获取道具方法.
		 *
		 * @param exception 错误信息
		 * @param items 道具列表.
		 */
		void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);
	}

	public interface PaymentItemsOrdersSerialListener {
		/**
		 * 获取订单序列号.
		 *
		 * @param exception 错误信息
		 * @param serialNumber 订单序列号.
		 */
		void onPaymentItemsOrdersSerialFinished(IGGException exception, String serialNumber);
	}

	public interface PaymentAdvanceOrderDataListener {
		/**
		 * 获取订单资料方法.
		 * @param exception 错误信息
		 * @param isSuccess 是否成功
		 * @param data 接口返回的jsonData数据
		 */
		void onPaymentLoadDataFinished(IGGException exception, boolean isSuccess, String data);
	}

	public interface PaymentOrdersNoListener {

		/**
		 * 获取订单资料方法.
		 * @param exception 错误信息
		 * @param orderNo 订单号
		 * @param sign 返回签名
		 * @param notifyUrl 通知地址
		 */
		void onPaymentOrdersNoLoadFinished(IGGException exception, String orderNo, String sign, String notifyUrl);
	}

	protected static String TAG = "IGGPaymentService";
	/**
	 * Matches the "100001" string that the parse-failure paths in this class pass to
	 * IGGException.exception.
	 */
	private final static int fallbackErrorCode = 100001;

	/**
	 * 根据m_id、g_id、pc_id、anti_addiction_enabled、anti_addiction_pcq请求游戏限额
	 * @param mId 端点的M_ID<br/>
	 *            The M_ID of the endpoint.
	 * @param gId 唯一的游戏标识符<br/>
	 *            The unique game identifier.
	 * @param pcId 限额API使用的pc_id<br/>
	 *             The pc_id used by the limit API.
	 * @param antiAddictionEnabled 是否反沉迷(0:未启用 1:已生效)<br/>
	 *                             Whether anti-addiction(0:not enabled 1:effective)
	 * @param antiAddictionPcq 反沉迷的pcq值<br/>
	 *                         Value of anti-addiction pcq
	 * @param standby 是否使用备用地址
	 * @param limitStateListener 游戏限额结果查询 API 回调<br/>
	 *                           Query API callbacks for limit_state results
	 */
	public void requestLimitState(String mId, String gId, int pcId, int antiAddictionEnabled, float antiAddictionPcq, boolean standby, final IGGPaymentLimitStateListener limitStateListener) {

		// `standby` only changes the base URL. The query string and handling are identical for
		// both endpoints.
		String getPaymentLimitStateAPI = standby ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI();
		// Values are appended as given, with no URL encoding, so mId and gId must already be
		// query-safe. The float is formatted by Java string conversion, for example 0.5f becomes
		// "0.5" and 1f becomes "1.0".
		getPaymentLimitStateAPI += "?m_id=" + mId + "&g_id=" + gId + "&pc_id=" + pcId + "&anti_addiction_enabled=" + antiAddictionEnabled +"&anti_addiction_pcq=" + antiAddictionPcq;

		// Both the connect and read timeouts are fixed at 5000 ms here, unlike loadItems, which
		// picks them per payment type.
		this.getRequest(getPaymentLimitStateAPI, null,5000,5000, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()),new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				// With a null listener the request is still sent, but its outcome is dropped.
				if (limitStateListener != null) {
					if (exception.isOccurred()) {
						limitStateListener.onPaymentLimitStateFinished(exception, null);
					} else {
						Log.i(TAG, "responseString:" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// Both "error.code" and "error.message" must be present. If either is
							// missing, the JSONException below reports "100001" instead of the
							// server's code.
							int errorInt = jsonObject.getJSONObject("error").getInt("code");
							String errorMessage = jsonObject.getJSONObject("error").getString("message");
							if (errorInt == 0) {
								List<IGGPaymentLimitStateResult> results = new ArrayList<IGGPaymentLimitStateResult>();
								JSONArray data = jsonObject.getJSONArray("data");
								int count = data.length();
								for (int i = 0; i < count; i++) {
									// Reuses the outer variable, because the top-level object is
									// no longer needed once "data" has been read.
									jsonObject = data.getJSONObject(i);
									IGGPaymentLimitStateResult result = new IGGPaymentLimitStateResult();
									//	设置限额类型
									IGGPaymentPurchaseLimitation limitation;
									int type = jsonObject.getInt("type");
									// Only 10, 11 and 20 have a meaning. Any other type maps to
									// None rather than failing the whole response.
									switch (type) {
										case 10:
											limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
											break;
										case 11:
											limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
											break;
										case 20:
											limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
											break;
										default:
											limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
											break;
									}
									result.setLimitation(limitation);
									//	设置是否限额
									boolean limit = jsonObject.getBoolean("limit");
									result.setLimit(limit);
									//	设置限额信息
									String msg = jsonObject.getString("message");
									result.setMessage(msg);
									results.add(result);
								}
								limitStateListener.onPaymentLimitStateFinished(IGGException.noneException(), results);
							} else {
								// A non-zero server code becomes the exception code as a decimal
								// string, for example 3 becomes "3".
								limitStateListener.onPaymentLimitStateFinished(IGGException.exception("" + errorInt), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							limitStateListener.onPaymentLimitStateFinished(IGGException.exception("100001"), null);
						}
					}
				}
				}
			});

	}


	/**
	 * 获取道具方法.
	 * 用于从服务器中获取游戏道具，返回的道具信息为Json字符串.
	 *
	 * @param mId         设置mid 服务器提供的m_id<br/>
	 *                    A unique platform identifier.
	 * @param pName       支付方式名称<br/>
	 *                    The choice of payment methods
	 * @param itemsListener 返回getPaymentItems调用的数据.
	 */
	public void loadItems(String mId, final String pName, final PaymentItemsListener itemsListener) {
		// p_name is appended unencoded. limitcheck=1 and version=3 are sent on every call.
		String url = IGGURLHelper.getProductAPI() + "?m_id=" + mId + "&g_id=" + DRARIZO.sharedInstance().getGameId()
			+ "&p_name=" + pName + "&limitcheck=1&version=3";

		int connectTimeout = 0;
		int readTimeout = 0;

		//———————————————— 亚马逊和谷歌道具使用较短的超时时间 ————————————————
		if (pName.equals("android") || pName.equals("amazonmobile")) {
			connectTimeout = 4000;
			readTimeout = 6000;
		} else {
			connectTimeout = 15000;
			readTimeout = 15000;
		}

		this.getRequest(url, null, connectTimeout, readTimeout, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance().getApplication()), new IGGService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (itemsListener != null) {
					if (exception.isOccurred()) {
						itemsListener.onPaymentItemsLoadFinished(exception, null);
					} else {
						//Success
						Log.i(TAG, "responseString:" + responseString);
						// The body is passed through unparsed, so a non-zero "error.code" inside
						// it still arrives here as success. The caller must check it.
						itemsListener.onPaymentItemsLoadFinished(exception, responseString);
					}
				}
			}
		});
	}

	/**
	 * 获取道具方法.
	 * 用于从服务器中获取游戏道具，并解析为道具列表.
	 *
	 * @param mId         设置mid 服务器提供的m_id.<br/>
	 *                    A unique platform identifier.
	 * @param pName       支付方式名称.<br/>
	 *                    The choice of payment methods
	 * @param itemsListListener 返回getPaymentItems调用的数据.
	 */
	public void loadItemsList(String mId, final String pName, final PaymentItemsListListener itemsListListener) {
		// Delegates to loadItems, so the same URL and timeout rules apply.
		loadItems(mId, pName, new PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException exception,
					String itemsJson) {
				// itemsListListener is called without a null check, so it must not be null.
				if (exception.isOccurred()) {
					itemsListListener.onPaymentItemsLoadFinished(exception,null);
				} else {
					ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
				    try {
						JSONObject jsonObject = new JSONObject(itemsJson);
						int errorInt = jsonObject.getJSONObject("error").getInt("code");
						if (errorInt == 0) {
							jsonObject = jsonObject.getJSONObject("data");
							// Read with getString and then re-parsed. With Android's org.json this
							// accepts "card_data" either as an embedded JSON string or as a plain
							// array.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("card_data"));
							int jsonLen = jsonArray.length();
							IGGGameItem item = null;
							for (int i = 0; i < jsonLen; i++) {
								item = IGGGameItem.createFromJSON(jsonArray.getJSONObject(i));
								items.add(item);
							}
						} else {
							itemsListListener.onPaymentItemsLoadFinished(IGGException.exception("" + errorInt), null);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						itemsListListener.onPaymentItemsLoadFinished(IGGException.exception("100001"), null);
						return;
					}
					// Passes the original non-error exception. An empty "card_data" yields an
					// empty list, not null.
					itemsListListener.onPaymentItemsLoadFinished(exception, items);
				}
			}

		});

	}

	/**
	 * 获取订单序列号.
	 * 用于从API获取订单序列号<br/>
	 * Used from the API to obtain the order serial number
	 * @param  payTypeName 设置支付名称
	 * @param uId 用户ID<br/>
	 *                  The unique user's identifier in game's system.
	 * @param itemId 道具ID<br/>
	 *               The unique item's identifier.
	 * @param amount 数量<br/>
	 *               The amount
	 * @param currencyCode 货币信息<br/>
	 *                     The currency list
	 * @param chaId 角色ID<br/>
	 *              The unique character's identifier in game's system.
	 * @param serverId 服务器ID<br/>
	 *                 The unique server's identifier in game's system.
	 * @param serialListener 序列器回调
	 */
	public void getOrdersSerialNumber(String payTypeName, String uId, int itemId, int amount, String currencyCode, String chaId, String serverId, final PaymentItemsOrdersSerialListener serialListener) {
		String url = IGGURLHelper.getProductOrderNumberAPI(payTypeName);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("u_id", uId);
		data.put("g_id", DRARIZO.sharedInstance().getGameId());
		// The ints are sent as plain decimal strings, for example 42 becomes "42".
		data.put("item_id", itemId + "");
		data.put("amount", amount + "");
		data.put("currency", currencyCode);
		data.put("cha_id", chaId);
		data.put("server_id", serverId);

		this.getRequest(url, data, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				// serialListener must not be null. Every path calls it without a check.
				if (exception.isOccurred()) {
					serialListener.onPaymentItemsOrdersSerialFinished(exception, null);
				} else {
					try {
						Log.i(TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						String code = jsonObject.getString("code");
						// A non-zero code, or a parse failure below, still passes the non-error
						// exception with a null serial. Callers must test the serial for null
						// rather than rely on the exception.
						if (code.equals("0")) {
							String order_sn = jsonObject.getString("sn");
							serialListener.onPaymentItemsOrdersSerialFinished(exception, order_sn);
						} else {
							serialListener.onPaymentItemsOrdersSerialFinished(exception, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						serialListener.onPaymentItemsOrdersSerialFinished(exception, null);
					}
				}
			}
		});
	}

	/**
	 * 获取订单序列号.
	 * 以"BlueMobile"支付名称从API获取订单序列号<br/>
	 * Used from the API to obtain the order serial number
	 * @param uId 用户ID<br/>
	 *                  The unique user's identifier in game's system.
	 * @param itemId 道具ID<br/>
	 *               The unique item's identifier.
	 * @param amount 数量<br/>
	 *               The amount
	 * @param currencyCode 货币信息<br/>
	 *                     The currency list
	 * @param chaId 角色ID<br/>
	 *              The unique character's identifier in game's system.
	 * @param serverId 服务器ID<br/>
	 *                 The unique server's identifier in game's system.
	 * @param serialListener 序列器回调
	 */
	public void getBlueOrdersSerialNumber(String uId, int itemId, int amount, String currencyCode, String chaId, String serverId, final PaymentItemsOrdersSerialListener serialListener) {
		// The same request as getOrdersSerialNumber, with the pay type fixed to "BlueMobile".
		getOrdersSerialNumber("BlueMobile", uId, itemId, amount, currencyCode, chaId, serverId, serialListener);
	}

	/**
	 * @param iggId 创建订单所需的 iggid<br/>
	 *             The iggID obtained after the login
	 * @param itemId 创建订单所需的 itemId<br/>
	 *              The itemId obtained after the create
	 * @param itemName 创建订单所需的 itemName<br/>
	 *                The itemName obtained after the create
	 * @param unitPrice 创建订单所需的 unitPrice<br/>
	 *                  The unitPrice obtained after the create
	 * @param quantity 创建订单所需的 quantity<br/>
	 *                 The quantity obtained after the create
	 * @param payload 创建订单所需的 payload<br/>
	 *                The payload obtained after the create
	 * @param advanceOrderListener 高级订单回调
	 */
	public void getWeChatOrder(String iggId, String itemId, String itemName, String unitPrice, String quantity, String payload, final PaymentAdvanceOrderDataListener advanceOrderListener) {

		String gameID = DRARIZO.sharedInstance().getGameId();
		String url = IGGURLHelper.getWeiXinPayAPI();

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("gid", gameID);
		data.put("iggid", iggId);
		data.put("itemId", itemId);
		data.put("itemName", itemName);
		data.put("unitPrice", unitPrice);
		data.put("quantity", quantity);
		data.put("payload", payload);

		this.postRequest(url, data, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				if (exception.isOccurred()) {
					advanceOrderListener.onPaymentLoadDataFinished(exception,false, null);
				} else {
					try {
						Log.i(TAG, "responseString:" + responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						// "code" is compared as a string, so a numeric 0 matches only because
						// org.json's getString converts it to "0".
						String code = jsonObject.getJSONObject("error").getString("code");
						String msg = "";
						if (code.equals("0")) {
							// The "data" value is handed on as a string. An object arrives
							// serialized as JSON text.
							msg = jsonObject.getString("data");
							advanceOrderListener.onPaymentLoadDataFinished(IGGException.noneException(), true, msg);
						} else {
							// On a server error the whole "error" object, serialized, goes in the
							// data argument, with isSuccess false and the server code as the
							// exception code.
							String error = jsonObject.getString("error");
							advanceOrderListener.onPaymentLoadDataFinished(IGGException.exception(code), false, error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						advanceOrderListener.onPaymentLoadDataFinished(IGGException.exception("100001"), false, null);
					}
				}
			}
		});
	}

	/**
	 * Requests an Alipay order. On success the listener gets the order number, the URL-encoded
	 * sign and the notify URL. Every failure path passes empty strings, not null, for all three.
	 */
	public void getAlipayOrder(String iggId, String itemId, String itemName, String unitPrice, String quantity, String orderInfo, String payload, final PaymentOrdersNoListener ordersNoListener) {

		String gameId = DRARIZO.sharedInstance().getGameId();
		String url = IGGURLHelper.getAlipayAPI();

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("gid", gameId);
		data.put("iggid", iggId);
		data.put("itemId", itemId);
		data.put("itemName", itemName);
		data.put("unitPrice", unitPrice);
		data.put("quantity", quantity);
		data.put("orderInfo", orderInfo);
		data.put("payload", payload);
		postRequest(url, data, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {
				// Logs the raw response at error level before any status check, including on
				// network failure.
				Log.e("pay", "responseString:" + responseString);
				if (exception.isOccurred()) {
					ordersNoListener.onPaymentOrdersNoLoadFinished(exception, "", "", "");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String error = jsonObject.getJSONObject("error").getString("code");
						if (error != null && error.equals("0")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							String sign = dataObject.getString("sign");
							Log.e("pay", "返回签名(JSONObject):" + sign);
							try {
								// The listener receives the URL-encoded sign, for example "+"
								// becomes "%2B" and "=" becomes "%3D". If encoding threw, the raw
								// sign would be passed unchanged.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							String orderNo = dataObject.getString("orderNo");
							String notifyUrl = dataObject.getString("notifyUrl");
							// The server's orderInfo is only logged. The listener never receives
							// it.
							String orderInfo = dataObject.getString("orderInfo");
							Log.e("pay", "返回签名(encode):" + sign);
							Log.e("pay", "返回订单号:" + orderNo);
							Log.e("pay", "接口返回的orderInfo:" + orderInfo);
							ordersNoListener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
						} else {
							ordersNoListener.onPaymentOrdersNoLoadFinished(IGGException.exception(error), "", "", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ordersNoListener.onPaymentOrdersNoLoadFinished(IGGException.exception("100001"), "", "", "");
					}
				}
			}
		});
	}

}
