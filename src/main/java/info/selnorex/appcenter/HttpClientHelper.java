package info.selnorex.appcenter;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {

	// A GET with 15 s timeouts; null on any failure.
	public static HttpResponse get(String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		try {
			return new DefaultHttpClient(params).execute(new HttpGet(url));
		} catch (Exception e) {
			return null;
		}
	}
}
