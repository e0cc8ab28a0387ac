package br.talnovik.nutricao.util;

import java.util.List;

import org.json.JSONObject;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Sends params to a URL and reads the reply as one JSON object.
 */
public class JSONParser {

	/**
	 * "POST" sends params as a form, "GET" as the query string. Returns null when the request
	 * fails or the reply is not a JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpUriRequest request;
			if (method.equals("POST")) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			}
			String json = EntityUtils.toString(HttpClientBuilder.create().build().execute(request).getEntity(), "UTF-8");
			return new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
