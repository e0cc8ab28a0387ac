package br.talnovik.nutricao.util;

import java.io.IOException;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Fetches a URL and returns the reply body as text.
 */
public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	/**
	 * Returns the body of the reply, whatever its status, or null when no reply came.
	 */
	public String makeServiceCall(String url, int method) {
		try {
			return EntityUtils.toString(HttpClientBuilder.create().build()
					.execute(method == POST ? new HttpPost(url) : new HttpGet(url)).getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
