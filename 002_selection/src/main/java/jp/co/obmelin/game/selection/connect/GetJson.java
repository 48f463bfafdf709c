/*
 * Sends one API request and parses the reply body as a JSONObject. getJson picks the encoding from
 * connectType: query parameters for GET, a UTF-8 form body for POST, and a hand-built multipart
 * body for any other value. It then adds the SDK headers from RequestHeaderContainer, runs the
 * request on a new DefaultHttpClient, rejects any status other than 200, and shuts the client's
 * connection manager down whether or not the call succeeds.
 */
package jp.co.obmelin.game.selection.connect;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.obmelin.game.selection.api.ConnectConstants;
import jp.co.obmelin.game.selection.api.RequestHeaderContainer;
import jp.co.obmelin.game.selection.connect.exception.HttpUnExpectedStatusException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIにリクエストを送信し、レスポンスのJSONを返す
 */
public class GetJson {

	/**
	 * Separates the parts of the multipart body and is repeated in the Content-Type header so the
	 * receiver knows where each part ends.
	 */
	private static final String BOUNDARY = "----GameSelectionBoundary";

	/**
	 * @param builder APIのURL
	 * @param paramMap 送信するパラメータ
	 * @param connectType ConnectConstants.CONNECTTYPE_GET / POST / MULTIPART
	 * @param requestHeaderContainer リクエストヘッダーの値
	 * @return レスポンスのJSON
	 */
	public static JSONObject getJson(Uri.Builder builder, Map<String, String> paramMap, int connectType,
			RequestHeaderContainer requestHeaderContainer) throws HttpUnExpectedStatusException, IOException, JSONException {

		HttpUriRequest request;
		if (connectType == ConnectConstants.CONNECTTYPE_GET) {
			for (Map.Entry<String, String> param : paramMap.entrySet()) {
				// Parameters are appended to the caller's builder, so any already on it, such as
				// Conversion's repeated ids, come first.
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			request = new HttpGet(builder.build().toString());
		} else if (connectType == ConnectConstants.CONNECTTYPE_POST) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : paramMap.entrySet()) {
				form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			HttpPost post = new HttpPost(builder.build().toString());
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			request = post;
		} else {
			// Any connectType other than GET or POST ends up here, not only MULTIPART.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : paramMap.entrySet()) {
				// Example: uiid=abc becomes "------GameSelectionBoundary\r\nContent-Disposition:
				// form-data; name=\"uiid\"\r\n\r\nabc\r\n", and the final line adds two dashes
				// after the boundary to close the body.
				body.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n")
						.append(param.getValue()).append("\r\n");
			}
			body.append("--" + BOUNDARY + "--\r\n");
			ByteArrayEntity entity = new ByteArrayEntity(body.toString().getBytes("UTF-8"));
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			HttpPost post = new HttpPost(builder.build().toString());
			post.setEntity(entity);
			request = post;
		}

		// X-Request-Trigger is sent only when the container enables it; the other three headers go
		// on every request.
		if (requestHeaderContainer.isXrequestTrigger()) {
			request.addHeader("X-Request-Trigger", String.valueOf(requestHeaderContainer.getRequestTrigger()));
		}
		request.addHeader("X-Request-Count", String.valueOf(requestHeaderContainer.getRequestCnt()));
		request.addHeader("X-Sdk-Version", requestHeaderContainer.getSdkVersion());
		request.addHeader("X-Package-Name", requestHeaderContainer.getAppPackageName());

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200, other 2xx codes included, throws before the body is read.
			if (status != HttpStatus.SC_OK) {
				throw new HttpUnExpectedStatusException(status);
			}
			// The body has to be a JSON object; an array or text that is not JSON throws
			// JSONException.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			// This runs on success and on every exception, so each call releases its own client's
			// connections, and no client is reused from one call to the next.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
