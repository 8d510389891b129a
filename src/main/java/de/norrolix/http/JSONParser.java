package de.norrolix.http;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a request to one of the club's servers and parses the answer as a JSON object.
 */
public class JSONParser {

	/**
	 * GET sends the params as query string, any other method POSTs them form-encoded in UTF-8.
	 * When the request or the parse fails, an empty object is returned, so the caller's read of
	 * its "success" key throws the JSONException it handles.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest request;
			if (method.equals("GET")) {
				request = new HttpGet(params.isEmpty() ? url : url + "?" + URLEncodedUtils.format(params, HTTP.UTF_8));
			} else {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				request = httpPost;
			}
			HttpResponse response = httpClient.execute(request);
			return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
		} catch (Exception e) {
			Log.e("JSONParser", "Request to " + url + " failed: " + e);
			return new JSONObject();
		}
	}
}
