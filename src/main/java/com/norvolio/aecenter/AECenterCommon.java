/*
 * Holds the service host and the API paths that AECenter uses both in request URLs and in the
 * signed text; HOST is read from the aecenter.host system property, with a default when unset.
 */
package com.norvolio.aecenter;

public class AECenterCommon {

	public static final String OILMODE = "TestOil";
	// 主机地址
	public static final String HOST = System.getProperty("aecenter.host", "http://leaderboard-api.example");
	// 接口名字
	public static final String LOGIN_PROT = "/user/login";
	public static final String BIND_USER = "/user/bind";
	public static final String GUEST = "/user/guest";
	public static final String APPUSER = "/user/appuser";
	public static final String LEADERBOARD_UPDATE = "/leaderboard/update";
	public static final String LEADERBOARD_SCORE = "/leaderboard/query";
	public static final String LEADERBOARD_MY = "/leaderboard/my";
	public static final String LEADERBOARD_RANGE = "/leaderboard/range";
}
