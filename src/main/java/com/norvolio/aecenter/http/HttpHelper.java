/*
 * Runs blocking HTTP GET and POST calls on a fixed pool of five threads and reports each outcome
 * through an HttpCallback. The async methods submit a task that calls doGet or doPost. Success
 * passes the body to onSuceess, and any exception becomes onError with its message. Callbacks run
 * on a pool thread, not the caller's thread.
 */
package com.norvolio.aecenter.http;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelper {

	/**
	 * At most five requests run at once; further submitted tasks wait in the pool's queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Applied separately to connecting and to reading, in milliseconds.
	 */
	private static final int TIMEOUT_MILLIONS = 5000;

	/**
	 * 异步的Get请求
	 * 
	 * @param urlPath
	 * @param callback
	 */
	public static void doGetAsyn(final String urlPath, final HttpCallback callback) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					String result = doGet(urlPath);
					// A null callback is allowed; the request still runs and its result is
					// dropped.
					if (callback != null) {
						callback.onSuceess(result);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 异步的Post请求
	 *
	 * @param urlStr
	 * @param params
	 * @param callBack
	 */
	public static void doPostAsyn(final String urlStr, final String params, final HttpCallback callBack) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String result = doPost(urlStr, params);
					if (callBack != null) {
						callBack.onSuceess(result);
					}
				} catch (Exception e) {
					if (callBack != null) {
						callBack.onError(e.getMessage());
					}
				}
			}
		});

	}

	/**
	 *
	 * doGet 阻塞get，失败时抛出异常
	 *
	 * @param urlPath
	 */
	private static String doGet(final String urlPath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			try {
				conn = (HttpURLConnection) new URL(urlPath).openConnection();
				conn.setReadTimeout(TIMEOUT_MILLIONS);
				conn.setConnectTimeout(TIMEOUT_MILLIONS);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				// Any status other than 200, including other 2xx codes, becomes an exception that
				// reaches onError.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200请求成功
					is = conn.getInputStream();
					baos = new ByteArrayOutputStream();
					int len = -1;
					// The body is copied in 128-byte chunks until read returns -1 at end of
					// stream.
					byte[] buf = new byte[128];
					while ((len = is.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}
					baos.flush();
					// Bytes are decoded with the platform default charset.
					return baos.toString();
				} else {
					throw new RuntimeException(" responseCode is not 200 ... ");
				}
			} catch (Exception e) {
				// Rewraps every failure, including the non-200 exception above, keeping the
				// original message that onError later receives.
				throw new RuntimeException(e.getMessage(), e);
			}
		} finally {
			// Close failures are ignored so they do not replace the result or an earlier
			// exception.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
			conn.disconnect();
		}
	}

	/**
	 * doPost 阻塞post
	 *
	 * @param urlPath
	 * @param param
	 */
	private static String doPost(String urlPath, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL realUrl = new URL(urlPath);
			// 打开和URL之间的连接
			conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			// 允许输出和输入
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 设置超时
			conn.setReadTimeout(TIMEOUT_MILLIONS);
			conn.setConnectTimeout(TIMEOUT_MILLIONS);

			// A body is written only when params contain non-whitespace; otherwise the request
			// goes out with no body.
			if (param != null && !param.trim().equals("")) {
				// 获取URLConnection对象对应的输出流
				out = new PrintWriter(conn.getOutputStream());
				// 发送请求参数
				out.print(param);
				// flush输出流的缓冲
				out.flush();
			}
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so line breaks in the response are lost.
				result += line;

			}
		} catch (Exception e) {
			// There is no explicit status check in doPost; error statuses surface when
			// getInputStream throws and arrive here.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
