/*
 * Builds signed GET requests for a user login and leaderboard service and sends them
 * asynchronously. Each public method builds a query from the app id, a millisecond timestamp and
 * its own fields, then passes it with the path to sourceString. It signs that text with
 * HMAC-SHA256 under the secret key and appends the result as sig. The full URL goes to
 * HttpHelper.doGetAsyn, whose callback gets the outcome on a worker thread. The single instance
 * holds the key and app id used by every call.
 */
package com.norvolio.aecenter;

import static com.norvolio.aecenter.AECenterCommon.APPUSER;
import static com.norvolio.aecenter.AECenterCommon.BIND_USER;
import static com.norvolio.aecenter.AECenterCommon.GUEST;
import static com.norvolio.aecenter.AECenterCommon.HOST;
import static com.norvolio.aecenter.AECenterCommon.LEADERBOARD_MY;
import static com.norvolio.aecenter.AECenterCommon.LEADERBOARD_RANGE;
import static com.norvolio.aecenter.AECenterCommon.LEADERBOARD_SCORE;
import static com.norvolio.aecenter.AECenterCommon.LEADERBOARD_UPDATE;
import static com.norvolio.aecenter.AECenterCommon.LOGIN_PROT;

import android.net.Uri;

import com.norvolio.aecenter.http.HttpCallback;
import com.norvolio.aecenter.http.HttpHelper;
import com.norvolio.aecenter.utils.CryptoUtils;

public class AECenter {

	/**
	 * Shared instance, volatile so a thread that skips the synchronized block in getInstance still
	 * sees a fully constructed object.
	 */
	private static volatile AECenter aeCenter;
	// 设置appid
	// 设置密钥
	private String secertKey, appId;

	private AECenter(String appSecertKey, String appid) {
		this.secertKey = appSecertKey;
		this.appId = appid;
	}

	/**
	 * Only the first call's key and app id are used; later calls return the existing instance and
	 * ignore their arguments, so every request is signed with whatever was passed first.
	 */
	public static AECenter getInstance(String appSecertKey, String appid) {
		if (aeCenter == null) {
			synchronized (AECenter.class) {
				if (aeCenter == null) {
					aeCenter = new AECenter(appSecertKey, appid);
				}
			}
		}
		return aeCenter;
	}
	/**
	 * @Description 第三方登录（自己组织id方式）
	 * @param platformId
	 *            （第三方账号id）（auth登录之后获取到的token，用户对应openid或者是man_id）
	 * @param platForm
	 *            （登录平台 0: FaceBook， 1: Weixin， 2: GooggPlus， 3: QQ）
	 * @param callback
	 *            （http回调）
	 * @param username
	 *            （追加的用户名，可以不输写）
	 */
	public void loginAeCenter(String platformId, int platForm, HttpCallback callback, String... username) {

		// Keys are appended in alphabetical order here and in every request builder below, and the
		// signature covers this exact string, so adding or reordering a key changes the signed
		// text as well as the query.
		StringBuffer sb = new StringBuffer();
		// http参数组织
		sb.append("appid=" + appId);
		// The timestamp is in milliseconds since the epoch and is part of the signed text.
		sb.append("&time=" + System.currentTimeMillis());
		// The user id is the platform prefix followed by the encoded id, e.g. platForm 3 and id
		// abc give QQ:abc; an unknown platForm gives a null prefix, which concatenation writes as
		// the text null.
		sb.append("&userid=" + platformPrefix(platForm) + Uri.encode(platformId));
		// 拼接用户名（非必须项目）——中文
		if (username != null && username.length > 0) {
			// Only the first extra argument is used; with none, the key is left out of both the
			// query and the signature.
			sb.append("&username=" + Uri.encode(username[0]));
		}
		String param = sb.toString();
		// 生成加密串
		String source = sourceString("GET", LOGIN_PROT, param);
		// The signature is computed over the query without sig, then URL-encoded before it joins
		// the query.
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		// 完整的url
		String requsetUrl = HOST + LOGIN_PROT + "?" + param;
		// Returns at once; the result or error reaches callback later on a pool thread.
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 绑定用户(跟aecenter配合适合自己组织id)
	 * @param dataid
	 *            （aecenter内的自己的id）
	 * @param platformId
	 *            （第三方账号id）（auth登录之后获取到的token，用户对应openid或者是man_id）
	 * @param platForm
	 *            （登录平台 0: FaceBook， 1: Weixin， 2: GooggPlus， 3: QQ）
	 * @param callback
	 *            （http回调）
	 */
	public void bindUser(String dataid, String platformId, int platForm, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		// http参数组织
		sb.append("appid=" + appId);
		sb.append("&dataid=" + dataid);
		sb.append("&time=" + System.currentTimeMillis());
		sb.append("&userid=" + platformPrefix(platForm) + Uri.encode(platformId));
		String param = sb.toString();
		// 生成加密串
		String source = sourceString("GET", BIND_USER, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + BIND_USER + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 游客登录（自己组织id方式）
	 * @param devceId
	 * @param callback
	 */
	public void guestLogin(String devceId, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		// The guest request sends a fixed action value and no timestamp, so its signed text
		// depends only on the app id and device id.
		sb.append("action=1");
		sb.append("&appid=" + appId);
		sb.append("&deviceid=" + devceId);
		String param = sb.toString();
		String source = sourceString("GET", GUEST, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + GUEST + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);

	}

	/**
	 * @Description 获取用户在应用内的唯一标识信息（dataid）
	 * @param useId
	 *            分隔符逗号（,）只能传三方ID，拼接上平台前缀的ID串，注意对于三方ID必须进行需要进行urlencode
	 * @param callback
	 */
	public void queryAppUser(String useId, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append("appid=" + appId);
		sb.append("&time=" + System.currentTimeMillis());
		// uids is appended as given; per the method doc, the caller joins prefixed third-party ids
		// with commas and encodes them beforehand.
		sb.append("&uids=" + useId);
		String param = sb.toString();
		String source = sourceString("GET", APPUSER, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + APPUSER + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 提交分数到对应leaderboard（排行榜）更新成绩到对应排行榜
	 * @param leaderboardId
	 *            （aecenter后台添加的排行榜id）
	 * @param dataId
	 *            (aecenter内的ID)
	 * @param score
	 *            积分
	 * @param callback
	 */
	public void updateScore(String leaderboardId, String dataId, float score, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		// http参数组织
		sb.append("appid=" + appId);
		sb.append("&dataid=" + dataId);
		sb.append("&lbid=" + leaderboardId);
		// A float concatenates in Java's decimal form, so a score of 12 is sent and signed as
		// 12.0.
		sb.append("&score=" + score);
		sb.append("&time=" + System.currentTimeMillis());
		String param = sb.toString();
		// 生成串
		String source = sourceString("GET", LEADERBOARD_UPDATE, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		// 完整的url
		String requsetUrl = HOST + LEADERBOARD_UPDATE + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 获取指定用户排名列表(dataid)
	 * @param leaderboardId
	 *            （aecenter后台添加的排行榜id）
	 * @param userId
	 *            （要查询的aecenter内部的id，拼接使用逗号（,）分割）
	 * @param callback
	 */
	public void queryUser(String leaderboardId, String userId, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append("appid=" + appId);
		sb.append("&lbid=" + leaderboardId);
		sb.append("&time=" + System.currentTimeMillis());
		// The id list is passed through unencoded, so its commas appear literally in both the
		// query and the signed text.
		sb.append("&uids=" + userId);
		String param = sb.toString();
		String source = sourceString("GET", LEADERBOARD_SCORE, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + LEADERBOARD_SCORE + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 获取自己的数据
	 * @param leaderboardId
	 * @param dataId
	 *            （一定是获取自己的数据）
	 * @param callback
	 */
	public void queryUserByDataId(String leaderboardId, String dataId, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append("appid=" + appId);
		sb.append("&dataid=" + dataId);
		sb.append("&lbid=" + leaderboardId);
		sb.append("&time=" + System.currentTimeMillis());
		String param = sb.toString();
		String source = sourceString("GET", LEADERBOARD_MY, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + LEADERBOARD_MY + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * @Description 获取指定排名范围列表
	 * @param leaderboardId
	 * @param start
	 *            （开始的位置）
	 * @param length
	 *            （读取几个数据）
	 * @param callback
	 */
	public void queryRange(String leaderboardId, int start, int length, HttpCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append("appid=" + appId);
		sb.append("&lbid=" + leaderboardId);
		sb.append("&length=" + length);
		sb.append("&start=" + start);
		sb.append("&time=" + System.currentTimeMillis());
		String param = sb.toString();
		String source = sourceString("GET", LEADERBOARD_RANGE, param);
		param += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(secertKey, source));
		String requsetUrl = HOST + LEADERBOARD_RANGE + "?" + param;
		HttpHelper.doGetAsyn(requsetUrl, callback);
	}

	/**
	 * Joins method, path and query with ampersands into the signed text, e.g. GET, /user/login and
	 * appid=a&time=1 give GET&/user/login&appid=a&time=1.
	 */
	private String sourceString(String method, String api, String parameters) {
		return method + "&" + api + "&" + parameters;
	}

	/**
	 * Maps platform codes 0 to 3 to the text placed before a third-party id; any other code
	 * returns null.
	 */
	private String platformPrefix(int platform) {
		String prefix = null;
		switch (platform) {
		case 0:
			prefix = "Facebook:";
			break;
		case 1:
			prefix = "Weixin:";
			break;
		case 2:
			prefix = "Goolgplus:";
			break;
		case 3:
			prefix = "QQ:";
			break;
		default:
			break;
		}
		return prefix;
	}
}
