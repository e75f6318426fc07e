/*
 * Sends each AECenter request once to the server named by the aecenter.host property, using the
 * secret and app id from the command line, and prints each answer with a label. Each request gets
 * its own callback from print, and every callback counts down one shared latch. main sends all the
 * requests and then waits on that latch before it exits. The last request does not use AECenter:
 * it signs a form post by hand and sends it through HttpHelper.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.net.Uri;

import com.norvolio.aecenter.AECenter;
import com.norvolio.aecenter.AECenterCommon;
import com.norvolio.aecenter.http.HttpCallback;
import com.norvolio.aecenter.http.HttpHelper;
import com.norvolio.aecenter.utils.CryptoUtils;

// A game's calls of the library, each answer printed: java -Daecenter.host=... Example.java SECRET APPID
public class Example {

	/**
	 * Ten answers are awaited: nine AECenter calls and the one hand-signed post. Each callback
	 * counts down once, on success or on error.
	 */
	static final CountDownLatch done = new CountDownLatch(10);

	static HttpCallback print(final String job) {
		return new HttpCallback() {
			public void onSuceess(String response) {
				System.out.println(job + ": " + response);
				done.countDown();
			}

			public void onError(String error) {
				System.out.println(job + " failed: " + error);
				done.countDown();
			}
		};
	}

	public static void main(String[] args) throws Exception {
		AECenter center = AECenter.getInstance(args[0], args[1]);
		center.loginAeCenter("fb-1001", 0, print("login"));
		center.loginAeCenter("wx-2002", 1, print("login with username"), "玩家");
		center.bindUser("7", "qq-3003", 3, print("bind"));
		center.guestLogin("device-42", print("guest"));
		center.queryAppUser("Facebook:fb-1001,QQ:qq-3003", print("appuser"));
		center.updateScore("lb1", "7", 1250.5f, print("update score"));
		center.queryUser("lb1", "7,8", print("query users"));
		center.queryUserByDataId("lb1", "7", print("my rank"));
		center.queryRange("lb1", 0, 10, print("range"));
		String params = "appid=" + args[1] + "&dataid=7&lbid=lb1";
		// The secret (args[0]) signs the text "POST&path&params", and the Base64 result is
		// URL-encoded so that its +, / and = are not read as form syntax. sig is appended last
		// because LeaderboardServer takes everything before "&sig=" as the signed text.
		params += "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash(args[0], "POST&" + AECenterCommon.LEADERBOARD_MY + "&" + params));
		HttpHelper.doPostAsyn(AECenterCommon.HOST + AECenterCommon.LEADERBOARD_MY, params, print("post"));
		// Exits after 30 seconds at most, even if some answers are still missing.
		done.await(30, TimeUnit.SECONDS);
		System.exit(0);
	}
}
