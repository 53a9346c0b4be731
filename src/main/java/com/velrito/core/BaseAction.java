/*
 * Base for HTTP actions: a subclass calls getJsonRequest or getStringRequest, the request goes
 * onto one Volley queue shared by every action, and the reply goes to the matching abstract
 * handler, which fills the protected map. After each handler a Form carrying the request type,
 * that map and a success flag is sent to the observers. requestBefore runs first on every send; a
 * non-null params map makes the request a POST, a null one a GET.
 */
package com.velrito.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基类，请求结果以Form通知观察者
 */
public abstract class BaseAction extends Observable {

	/**
	 * Created lazily on the application context and shared by all instances, so it does not hold
	 * on to any one Activity.
	 */
	private static RequestQueue requestQueue;

	protected Context context;
	/**
	 * Result of the current request; it is replaced by a new HashMap before each handler runs, so
	 * a Form sent earlier keeps its own map.
	 */
	protected Map<String, Object> map = new HashMap<String, Object>();

	public BaseAction(Context context) {
		this.context = context;
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	protected Map<String, Object> getEmptyMap() {
		map = new HashMap<String, Object>();
		return map;
	}

	public void getJsonRequest(String url, int requestType, Map<String, String> headers) {
		getJsonRequest(url, requestType, headers, null);
	}

	public void getJsonRequest(String url, int requestType, Map<String, String> headers, Map<String, String> params) {
		sendRequest(url, requestType, headers, params, true);
	}

	public void getStringRequest(String url, int requestType, Map<String, String> headers) {
		getStringRequest(url, requestType, headers, null);
	}

	public void getStringRequest(String url, int requestType, Map<String, String> headers, Map<String, String> params) {
		sendRequest(url, requestType, headers, params, false);
	}

	private void sendRequest(String url, final int requestType, final Map<String, String> headers,
			final Map<String, String> params, final boolean json) {
		requestBefore();
		// Non-null params make this a POST whose form body comes from getParams; with null params
		// it is a GET and getParams gives Volley no body.
		Request<String> request = new Request<String>(params != null ? Request.Method.POST : Request.Method.GET, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestFail(error, requestType);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Null headers fall back to Volley's default headers.
				return headers != null ? headers : super.getHeaders();
			}

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is decoded with the charset named in the Content-Type header, or
					// UTF-8 when none is named.
					return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(String response) {
				// String requests skip JSON parsing; a JSON request whose body is not a JSON
				// object goes to requestFail with a ParseError, so observers see success false.
				if (!json) {
					stringRequestSuccess(response, requestType);
					return;
				}
				JSONObject result;
				try {
					result = new JSONObject(response);
				} catch (JSONException e) {
					requestFail(new ParseError(e), requestType);
					return;
				}
				jsonRequestSuccess(result, requestType);
			}
		};
		// Caching is off, so every call goes to the server.
		request.setShouldCache(false);
		getRequestQueue(context).add(request);
	}

	/**
	 * The map is cleared before the handler so values from an earlier request cannot reach this
	 * Form; setChanged must come before notifyObservers, or Observable sends nothing.
	 */
	public void jsonRequestSuccess(JSONObject resultJSON, int requestType) {
		getEmptyMap();
		jsonRequestHandle(resultJSON, requestType);
		setChanged();
		notifyObservers(new Form(requestType, map, true));
	}

	public void stringRequestSuccess(String resultString, int requestType) {
		getEmptyMap();
		stringRequestHandle(resultString, requestType);
		setChanged();
		notifyObservers(new Form(requestType, map, true));
	}

	public void requestFail(VolleyError volleyError, int requestType) {
		getEmptyMap();
		requestFailHandle(volleyError, requestType);
		setChanged();
		notifyObservers(new Form(requestType, map, false));
	}

	public abstract void requestBefore();

	public abstract void jsonRequestHandle(JSONObject resultJSON, int requestType);

	public abstract void stringRequestHandle(String resultString, int requestType);

	public abstract void requestFailHandle(VolleyError volleyError, int requestType);

}
