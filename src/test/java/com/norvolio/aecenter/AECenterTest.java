/*
 * Checks what each AECenter call sends by using LeaderboardServer in the same process. The server
 * answers only requests whose appid and sig verify, and it echoes their path and decoded
 * parameters in the order it received them. Each expectation therefore pins the path and the
 * parameter names, values and order, which is alphabetical by key. The request tests go through
 * answer, which turns the callback into a return value. The server and the shared static AECenter
 * are created once, before the first test.
 */
package com.norvolio.aecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.net.Uri;

import com.norvolio.aecenter.http.HttpCallback;
import com.norvolio.aecenter.http.HttpHelper;
import com.norvolio.aecenter.utils.CryptoUtils;

import leaderboard.LeaderboardServer;

@RunWith(RobolectricTestRunner.class)
public class AECenterTest {

	interface Call {
		void send(HttpCallback callback);
	}

	private static AECenter center;

	@Before
	public void startStandIn() throws Exception {
		if (center == null) {
			// Port 0 takes any free port. The appid and secret here must match getInstance below,
			// which takes the secret first.
			int port = LeaderboardServer.start(0, "app", "secret").getLocalPort();
			System.setProperty("aecenter.host", "http://127.0.0.1:" + port);
			center = AECenter.getInstance("secret", "app");
		}
	}

	private static String answer(Call call) throws InterruptedException {
		final String[] answer = { "no answer" };
		final CountDownLatch latch = new CountDownLatch(1);
		call.send(new HttpCallback() {
			public void onSuceess(String response) {
				answer[0] = response;
				latch.countDown();
			}

			public void onError(String error) {
				answer[0] = "error: " + error;
				latch.countDown();
			}
		});
		// Fails the test if neither callback fires within 20 seconds, instead of returning the
		// placeholder.
		assertTrue(latch.await(20, TimeUnit.SECONDS));
		return answer[0];
	}

	/** the stand-in echoes path and parameters only for a request whose appid and sig verified */
	private static void expect(String json, Call call) throws InterruptedException {
		String response = answer(call);
		// Single quotes become double quotes, so expectations need no escaping. An all-digit time
		// value becomes T. A call whose expectation lists no time, such as the guest login, must
		// therefore send none.
		assertEquals(json.replace('\'', '"'), response.replaceAll("\"time\":\"\\d+\"", "\"time\":\"T\""));
	}

	@Test
	public void loginWithUsername() throws Exception {
		expect("{'path':'/user/login','params':{'appid':'app','time':'T','userid':'Facebook:f1','username':'玩家'}}",
				cb -> center.loginAeCenter("f1", 0, cb, "玩家"));
		// A space and an ampersand must come back intact, so the values have to be URL-encoded: an
		// unencoded & would split the pair and change the echo.
		expect("{'path':'/user/login','params':{'appid':'app','time':'T','userid':'Facebook:f 1','username':'Li & Lei'}}",
				cb -> center.loginAeCenter("f 1", 0, cb, "Li & Lei"));
	}

	@Test
	public void bindUser() throws Exception {
		expect("{'path':'/user/bind','params':{'appid':'app','dataid':'7','time':'T','userid':'QQ:q1'}}",
				cb -> center.bindUser("7", "q1", 3, cb));
		expect("{'path':'/user/bind','params':{'appid':'app','dataid':'7','time':'T','userid':'QQ:q 1'}}",
				cb -> center.bindUser("7", "q 1", 3, cb));
	}

	@Test
	public void guestLogin() throws Exception {
		expect("{'path':'/user/guest','params':{'action':'1','appid':'app','deviceid':'dev9'}}",
				cb -> center.guestLogin("dev9", cb));
	}

	@Test
	public void queryAppUser() throws Exception {
		expect("{'path':'/user/appuser','params':{'appid':'app','time':'T','uids':'Facebook:f1,QQ:q1'}}",
				cb -> center.queryAppUser("Facebook:f1,QQ:q1", cb));
	}

	@Test
	public void updateScore() throws Exception {
		expect("{'path':'/leaderboard/update','params':{'appid':'app','dataid':'7','lbid':'lb','score':'12.5','time':'T'}}",
				cb -> center.updateScore("lb", "7", 12.5f, cb));
	}

	@Test
	public void queryUser() throws Exception {
		expect("{'path':'/leaderboard/query','params':{'appid':'app','lbid':'lb','time':'T','uids':'7,8'}}",
				cb -> center.queryUser("lb", "7,8", cb));
	}

	@Test
	public void queryUserByDataId() throws Exception {
		expect("{'path':'/leaderboard/my','params':{'appid':'app','dataid':'7','lbid':'lb','time':'T'}}",
				cb -> center.queryUserByDataId("lb", "7", cb));
	}

	@Test
	public void queryRange() throws Exception {
		expect("{'path':'/leaderboard/range','params':{'appid':'app','lbid':'lb','length':'5','start':'10','time':'T'}}",
				cb -> center.queryRange("lb", 10, 5, cb));
	}

	@Test
	public void postForm() throws Exception {
		String params = "appid=app&dataid=7";
		// Signed the way the server checks a request: method, path and the exact parameter text
		// joined by &, with the URL-encoded sig appended last.
		String signed = params + "&sig=" + Uri.encode(CryptoUtils.HMACSHA256Hash("secret", "POST&/leaderboard/my&" + params));
		expect("{'path':'/leaderboard/my','params':{'appid':'app','dataid':'7'}}",
				cb -> HttpHelper.doPostAsyn(AECenterCommon.HOST + "/leaderboard/my", signed, cb));
	}

	@Test
	public void platformPrefixesAndUsernameOnlyWhenGiven() throws Exception {
		// The array index is the platform number that is passed in, so platforms 0 to 3 map to
		// these prefixes. With no username argument, no username parameter may be sent.
		String[] prefixes = { "Facebook:", "Weixin:", "Goolgplus:", "QQ:" };
		for (int i = 0; i < prefixes.length; i++) {
			final int platform = i;
			expect("{'path':'/user/login','params':{'appid':'app','time':'T','userid':'" + prefixes[i] + "p'}}",
					cb -> center.loginAeCenter("p", platform, cb));
		}
	}

	@Test
	public void refusedRequestsReachOnError() throws Exception {
		// A forged sig on a known path gets 403 from the server. doGetAsyn must report it through
		// onError with exactly this text; for the POST only the prefix is checked.
		assertEquals("error:  responseCode is not 200 ... ",
				answer(cb -> HttpHelper.doGetAsyn(AECenterCommon.HOST + "/user/guest?action=1&appid=app&sig=forged", cb)));
		assertTrue(answer(cb -> HttpHelper.doPostAsyn(AECenterCommon.HOST + "/user/guest", "appid=app&sig=forged", cb))
				.startsWith("error: "));
	}

	@Test
	public void signatureIsStandardHmacSha256Base64() {
		// A fixed expected value with a non-ASCII key pins the UTF-8 key bytes and standard Base64
		// with padding and no line break.
		assertEquals("IsX/LLUmWdkX3vLB8+pNS5z0QoW8oW954gPjdqpX+Tk=",
				CryptoUtils.HMACSHA256Hash("密钥", "GET&/user/guest&action=1&appid=a&deviceid=d"));
	}
}
