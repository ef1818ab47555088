/*
 * Sends asynchronous HTTP requests through two static OkHttp clients set up once in the static
 * block, one plain and one given its own SSL socket factory. post, get and method follow one path:
 * an optional argument check, a JSON body where there is one, Cookie headers from a stored
 * preference string, then enqueue with the caller's GGCallback. The short post overloads pick the
 * client from the URL text, get takes it from isHttps, and method always uses the plain client.
 * loadImg hands image display to the application's image loader, creating it first if needed.
 */
package com.renvanix.utils;

import android.widget.ImageView;

import com.android.utils.CollectionUtils;
import com.android.utils.GsonUtils;
import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.renvanix.activity.MyApplication;
import com.renvanix.callback.GGCallback;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class OkHttpUtils {
	/**
	 * Both clients get the same connect, read and write timeouts from Common, in seconds.
	 */
	private static final OkHttpClient mOkHttpClient = new OkHttpClient();
	private static final OkHttpClient mOkHttpsClient = new OkHttpClient();
	static {
		try {
			// 设置超时时间
			mOkHttpClient.setConnectTimeout(Common.connTimeOut, TimeUnit.SECONDS);
			mOkHttpsClient.setConnectTimeout(Common.connTimeOut, TimeUnit.SECONDS);
			mOkHttpClient.setReadTimeout(Common.readTimeOut, TimeUnit.SECONDS);
			mOkHttpsClient.setReadTimeout(Common.readTimeOut, TimeUnit.SECONDS);
			mOkHttpClient.setWriteTimeout(Common.writeTimeOut, TimeUnit.SECONDS);
			mOkHttpsClient.setWriteTimeout(Common.writeTimeOut, TimeUnit.SECONDS);
			// 创建使用系统默认证书校验的SSL上下文
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, // 没有使用密钥管理器
					null,
					new SecureRandom()); // 创建安全随机数

			// Only the HTTPS client gets this factory; if an exception is caught it keeps OkHttp's
			// default factory, and the timeouts set above still apply because they were set first.
			mOkHttpsClient.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Network interceptors wrap each network exchange; these only log before and after and
		// pass the request on unchanged.
		mOkHttpClient.networkInterceptors().add(new Interceptor() {

			public Response intercept(Chain chain) throws IOException {
				LogUtils.i("ic start");
				Request request = chain.request();
				Response response = chain.proceed(request);
				LogUtils.i("end");
				return response;
			}
		});
		mOkHttpsClient.networkInterceptors().add(new Interceptor() {

			public Response intercept(Chain chain) throws IOException {
				LogUtils.i("ic start");
				Request request = chain.request();
				Response response = chain.proceed(request);
				LogUtils.i("end");
				return response;
			}
		});
	}

	/**
	 * Any occurrence of "https" in the URL, not only in the scheme, selects the HTTPS client.
	 */
	public static void post(String url, Map<String, Object> params,
			GGCallback callBack) {
		if (StringUtils.contains(url, "https")) {
			post(url, params, null, true, callBack);

		} else {
			post(url, params, null, false, callBack);

		}
	}

	/**
	 * The JSON string is sent as the body unchanged, with no argument check because params is
	 * null.
	 */
	public static void post(String url, String json, GGCallback callBack) {
		if (StringUtils.contains(url, "https")) {
			post(url, null, json, true, callBack);
		} else {
			post(url, null, json, false, callBack);
		}
	}

	/**
	 * Both params and json are null, so the body is an empty string.
	 */
	public static void post(String url, GGCallback callBack) {
		if (StringUtils.contains(url, "https")) {
			post(url, null, null, true, callBack);
		} else {
			post(url, null, null, false, callBack);
		}
	}

	public static void post(String url, Map<String, Object> params,
			String json, boolean isHttps,
			final GGCallback callBack) {
		
		// When params has a non-empty "arguments" list whose first entry holds a "deviceFlow" map
		// without "customerId", the call ends through callBack.onFailure and no request is made.
		// The casts assume those value types.
		if (params != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>)params.get("arguments");
			if (CollectionUtils.isNotEmpty(list)) {
				Map<String, Object>dfMap = (Map<String, Object>) list.get(0).get("deviceFlow");
				if (dfMap != null && dfMap.get("customerId") == null) {
					LogUtils.e("customerId is empty");
					callBack.onFailure(new IOException("参数不对"));
					return;
				}
			}
		}
		
		String paramJson = "";
		// json takes precedence over params; with both null the body stays "".
		if (json == null) {
			if (params != null) {
				paramJson = GsonUtils.toJson(params);
			}
		} else {
			paramJson = json;
		}
		
		// 添加url
		LogUtils.i("url:" + url);
		LogUtils.i("paramJson:" + paramJson);
		// An empty default means no Cookie headers are added.
		String cookieStr = PreferenceUtils.getPrefString(MyApplication.context,
				Common.COOKIE_STR, "");
		
		RequestBody body = RequestBody.create(
						MediaType.parse("application/json; charset=utf-8"), paramJson);
		Request.Builder reqBuilder = new Request.Builder();
		if (StringUtils.isNotEmpty(cookieStr)) {
			// Stored cookies are one string with "AAA" between entries; each entry becomes its own
			// Cookie header, and entries containing "deleteMe" are left out.
			String[] cookie = cookieStr.split("AAA");
			for (String cookieIndividualStr : cookie) {
				if (!cookieIndividualStr.contains("deleteMe")) {
					reqBuilder.addHeader("Cookie", cookieIndividualStr);
				}
			}
		}
		Request request = reqBuilder.url(url).post(body).build();
		
		Call newCall;
		if (isHttps) {
			newCall = mOkHttpsClient.newCall(request);
		} else {
			newCall = mOkHttpClient.newCall(request);
		}
		// enqueue returns at once; OkHttp later calls the callback on one of its worker threads,
		// not on the main thread.
		newCall.enqueue(callBack);
		
	}

	/**
	 * Exposes the shared clients so other code can make calls with the same timeouts and
	 * interceptors.
	 */
	public static OkHttpClient getHttpClient() {
		return mOkHttpClient;
	}

	public static OkHttpClient getHttpsClient() {
		return mOkHttpsClient;
	}
	
	/**
	 * 	开启异步线程  get访问网络
	 * 
	 */
	public static void get(String url, boolean isHttps, GGCallback callBack) {
		// A GET has no body; paramJson stays empty and is only logged.
		String paramJson = "";
		// 添加url
		LogUtils.i(url);
		LogUtils.i(paramJson);
		String cookieStr = PreferenceUtils.getPrefString(MyApplication.context,
				Common.COOKIE_STR, "");
		Request.Builder reqBuilder = new Request.Builder();
		
		if (StringUtils.isNotEmpty(cookieStr)) {
			String[] cookie = cookieStr.split("AAA");
			for (String cookieIndividualStr : cookie) {
				if (!cookieIndividualStr.contains("deleteMe")) {
					reqBuilder.addHeader("Cookie", cookieIndividualStr);
				}
			}
		}
		Request request = reqBuilder.url(url).get().build();
		
		Call newCall;
		if (isHttps) {
			newCall = mOkHttpsClient.newCall(request);
		} else {
			newCall = mOkHttpClient.newCall(request);
			
		}
		newCall.enqueue(callBack);
		
	}
	
	/**
	 * 	开启异步线程  put访问网络
	 * 
	 */
	public static void method(String url,
			Map<String, Object> params, final GGCallback callBack) {
		// Same customerId check as in post, ending through onFailure before any request is built.
		if (params != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>)params.get("arguments");
			if (CollectionUtils.isNotEmpty(list)) {
				Map<String, Object>dfMap = (Map<String, Object>) list.get(0).get("deviceFlow");
				if (dfMap != null && dfMap.get("customerId") == null) {
					LogUtils.e("customerId is empty");
					callBack.onFailure(new IOException("参数不对"));
					return;
				}
			}
		}
		// params is serialised as it is; unlike post there is no JSON-string alternative.
		String paramJson = GsonUtils.toJson( params);
		// 添加url
		LogUtils.i(url);
		LogUtils.i(paramJson);
		String cookieStr = PreferenceUtils.getPrefString(MyApplication.context,
				Common.COOKIE_STR, "");
		Request.Builder reqBuilder = new Request.Builder();
		
		if (StringUtils.isNotEmpty(cookieStr)) {
			String[] cookie = cookieStr.split("AAA");
			for (String cookieIndividualStr : cookie) {
				if (!cookieIndividualStr.contains("deleteMe")) {
					reqBuilder.addHeader("Cookie", cookieIndividualStr);
				}
			}
		}
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"), paramJson);
		Request request = reqBuilder.url(url).put(body).build();
		Call newCall;
		// Always the plain client, whatever the URL's scheme.
		newCall = mOkHttpClient.newCall(request);
		newCall.enqueue(callBack);
		
	}
	
	public static void loadImg(String imageUrl, ImageView imgView) {
		// The application's image loader is set up on first use; if it is still null afterwards,
		// the call does nothing.
		if(MyApplication.instance == null){
			MyApplication.initImageLoader();
		}
		if(MyApplication.instance != null){
			MyApplication.instance.displayImage(imageUrl, imgView);
		}
		
	}

}
