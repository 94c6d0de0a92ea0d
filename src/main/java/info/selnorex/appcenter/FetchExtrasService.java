package info.selnorex.appcenter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Xml;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the app descriptions of every in-use server of AppDataStore.loadServers in the
 * background (ExtrasFetchTask, which retries failures once and then stops the service). A
 * server's extras are <server uri>extras.xml: <extras><item apkid="..." desc="..."/>...</extras>;
 * each description is handed to AppDataStore.updateExtraDescription.
 */
public final class FetchExtrasService extends Service {
	List requests;
	final List failedRequests = new Vector();

	public final IBinder onBind(Intent intent) {
		return null;
	}

	public final void onCreate() {
		super.onCreate();
		new AppDataStore(this);
		requests = AppDataStore.loadServers();
		new Thread(new ExtrasFetchTask(this)).start();
	}

	final boolean fetchExtras(String server, String delta) throws Exception {
		HttpResponse response = HttpClientHelper.get(server + "extras.xml");
		if (response == null || response.getStatusLine().getStatusCode() != 200)
			return false;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(response.getEntity().getContent(), "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("item"))
				AppDataStore.updateExtraDescription(parser.getAttributeValue(null, "apkid"),
						parser.getAttributeValue(null, "desc"), server);
		}
		return true;
	}

	/** Records when the server's extras were last fetched. */
	final void onExtrasFetched(String server) {
		AppDataStore.updateServerUpdateTime(String.valueOf(System.currentTimeMillis()), server);
	}
}
