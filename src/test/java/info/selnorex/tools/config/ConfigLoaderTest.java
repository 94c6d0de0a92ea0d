package info.selnorex.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
	static final String CONFIG = "3.api.acme.example/client/config/com.com.com.sns.gdp.superbomberman4/1/";

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final SharedPreferences prefs = activity.getSharedPreferences("zzcs_tools_" + activity.getPackageName(), 0);
	final List<JSONObject> got = new CopyOnWriteArrayList<JSONObject>();
	final DataCallback listener = new DataCallback() {
		public void onConfigReceived(JSONObject config) {
			got.add(config);
		}
	};

	/** ConfigLoader.reset, with this test's listener registered before its fetch hands out the reply. */
	void reset() throws InterruptedException {
		while (ConfigLoader.fetchInProgress.get()) {
			Thread.sleep(10); // another test's fetch
		}
		synchronized (ConfigLoader.lock) {
			ConfigLoader.reset(activity);
			ConfigLoader.registerListener(activity, listener, this);
		}
	}

	/** Waits until the listener has had n replies and the fetch is over. */
	void awaitConfigs(int n) throws Exception {
		for (int i = 0; i < 2000 && (got.size() < n || ConfigLoader.fetchInProgress.get()); i++) {
			Thread.sleep(10);
		}
		assertEquals(n, got.size());
	}

	@Test
	public void resetPostsToServerHandsReplyToListenersStoresItAndAsksAtMostOnceAMinute() throws Exception {
		stubs.ContentServer server = stubs.ContentServer.start(new File("src/test/resources/ads/server"));
		try {
			reset();
			awaitConfigs(1);
			assertEquals(Arrays.asList("POST " + CONFIG), server.requests);
			String served = new JSONObject(new String(Files.readAllBytes(
					new File("src/test/resources/ads/server/" + CONFIG + "index").toPath()), "UTF-8")).toString();
			assertEquals(served, got.get(0).toString());
			assertEquals(served, new JSONObject(prefs.getString("server_data", null)).toString());

			// Within the minute the stored reply is handed out without asking the server.
			ConfigLoader.startFetch(activity);
			awaitConfigs(2);
			assertEquals(served, got.get(1).toString());
			assertEquals(1, server.requests.size());

			prefs.edit().putLong("last_update", prefs.getLong("last_update", 0) - 61000).commit();
			ConfigLoader.startFetch(activity);
			awaitConfigs(3);
			assertEquals(2, server.requests.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutServerHandsOutStoredReplyElseBuiltInDefault() throws Exception {
		reset();
		awaitConfigs(1);
		assertEquals(new JSONObject(ToolsConstants.defaultConfigJson).toString(), got.get(0).toString());
		assertFalse(prefs.contains("server_data"));

		// A reply stored over a minute ago: the server is asked first, then the stored reply is used.
		prefs.edit().putString("server_data", "{\"config\":{\"reload\":45}}").commit();
		ConfigLoader.startFetch(activity);
		awaitConfigs(2);
		assertEquals("{\"config\":{\"reload\":45}}", got.get(1).toString());
	}

	@Test
	public void configRequestSendsDeviceSummaryAsUserAgentAndDeviceJson() throws Exception {
		final String[] request = new String[2];
		HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", exchange -> {
			request[0] = exchange.getRequestHeaders().getFirst("User-Agent");
			request[1] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		try {
			reset();
			awaitConfigs(1);
		} finally {
			server.stop(0);
		}
		assertEquals(DeviceInfo.getSummary(activity), request[0]);
		Matcher summary = Pattern.compile("ACME-" + Pattern.quote(Build.MODEL + "(" + Build.PRODUCT + ");v"
				+ Build.VERSION.RELEASE + ";" + System.getProperty("os.arch"))
				+ ";(\\d+)x(\\d+);([0-9a-f]{32});tick-0").matcher(request[0]);
		assertTrue(request[0], summary.matches());

		assertTrue(request[1], request[1].startsWith("content="));
		JSONObject sent = new JSONObject(URLDecoder.decode(request[1].substring(8), "UTF-8"));
		assertFalse(sent.has("data"));
		JSONObject client = sent.getJSONObject("client");
		assertEquals(activity.getPackageName(), client.getString("PackageName"));
		assertEquals(1, client.getInt("PackageVer"));
		assertEquals(1, client.getInt("ToolsVer"));
		assertEquals(Build.MODEL, client.getString("Build.MODEL"));
		assertEquals(summary.group(1), client.getString("ScreenWidth"));
		assertEquals(summary.group(2), client.getString("ScreenHeight"));
		assertEquals(summary.group(3), client.getString("DeviceHash"));
		for (String key : ("DeviceId Channel UmengKey Build.BRAND Build.VERSION.RELEASE ENV.os.arch Timezone Country"
				+ " Language NetworkName Operator OperatorName CPU Uptime").split(" ")) {
			assertTrue(key, client.has(key));
		}
	}

	/** The TLS key of the build's keystore, the one the app's trust store accepts for its hosts. */
	static SSLContext tls() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(new FileInputStream(System.getProperty("stub.keystore")), password);
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
