/*
 * Screen listing suggested games in a single list. onCreate sets up the layout and starts
 * SuggestGameLoadTask on a new thread. loadSuggestGames resolves the list address from the online
 * config, fetches and parses the XML with SuggestGameXmlParser, stores the games and posts
 * SuggestGameRefreshTask to the UI handler. showSuggestGames then hides the progress bar and
 * attaches the adapter and click listener.
 */
package info.weldadex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.com.com.sns.gdp.superbomberman4.R;
import com.umeng.analytics.MobclickAgent;

import info.selnorex.appcenter.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SuggestGameActivity extends Activity {
    String suggestXmlUrl="http://m.gamesite.example/suggest/suggest.xml";
    String suggestBaseUrl = "http://m.gamesite.example/suggest/";

    LayoutInflater inflater;

    public ListView suggestList;

    public ProgressBar progressBar;

    Vector games;

    Handler handler=new Handler();
    
    /**
     * Each load overwrites this with the configured address or the default one.
     */
    String suggestUrl=suggestXmlUrl;

    void loadSuggestGames() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            try {
                // External entities are turned off so the parser does not load resources named by
                // the document.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not support these features
            }
            SuggestGameXmlParser xmlHandler = new SuggestGameXmlParser();
            reader.setContentHandler(xmlHandler);
            reader.setErrorHandler(xmlHandler);
            // the list address comes from the online config, else the default one
            try {
                suggestUrl = MobclickAgent.getConfigParams(this, "suggestGameUrl");
                // A null or empty config value falls back to the default, and so does any
                // exception from the lookup.
                if (suggestUrl == null || suggestUrl.length() == 0) {
                    suggestUrl = suggestXmlUrl;
                }
            } catch (Exception e) {
                suggestUrl = suggestXmlUrl;
            }
            // The millisecond timestamp makes each address unique and caching is off, so a fresh
            // list is fetched. Connecting is limited to 15 seconds.
            URLConnection connection = new URL(suggestUrl + "?" + System.currentTimeMillis()).openConnection();
            AppUtils.setHttpHeader(this, connection);
            connection.setConnectTimeout(15000);
            connection.setUseCaches(false);
            InputStream in;
            try {
                in = connection.getInputStream();
                // When the stream cannot be opened, the method returns without posting, which
                // leaves the progress bar showing.
                if (in == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            reader.parse(new InputSource(in));
            in.close();
            games = xmlHandler.getGames();
            // games is assigned before posting, so the refresh on the UI thread sees the parsed
            // list.
            handler.post(new SuggestGameRefreshTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showSuggestGames() {
        progressBar.setVisibility(View.GONE);
        SuggestGameItemAdapter adapter = new SuggestGameItemAdapter(this);
        suggestList.setAdapter(adapter);
        suggestList.setOnItemClickListener(new SuggestGameListClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.game_list);

        progressBar=(ProgressBar) findViewById(R.id.recommend_progress);
        suggestList=(ListView) findViewById(R.id.recommend_list);
        
        new Thread(new SuggestGameLoadTask(this)).start();

        MobclickAgent.onEvent(this, "openGameList");

    }

}
