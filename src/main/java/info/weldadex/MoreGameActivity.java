/*
 * Screen listing more games. onCreate takes an optional list address and title from the intent
 * extras, sets up the layout and a two-column grid, and starts MoreGameLoadTask on a new thread.
 * loadSuggestGames fetches the XML list on that thread, parses it with MoreGameXmlParser into the
 * games and categories vectors, and posts MoreGameRefreshTask to the UI handler. showSuggestGames
 * then hides the progress indicators and places the game grid as a header above the category list.
 */
package info.weldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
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

public class MoreGameActivity extends Activity {
    /**
     * Default list address, which the intent extra can replace in suggestUrl.
     */
    private String suggestXmlUrl="http://m.gamesite.example/suggest/suggest.xml";
    String suggestBaseUrl = "http://m.gamesite.example/suggest/";

    LayoutInflater inflater;

    public GridView suggestGrid;
    
    public ProgressBar progressBar;
    
    public ListView listView;

    /**
     * The loader thread writes this before posting the refresh task, and the UI thread reads it
     * afterwards.
     */
    Vector games;

    Vector categories;

    /**
     * The handler is created while the activity is constructed on the main thread, so tasks posted
     * to it run on the UI thread.
     */
    Handler uiHandler=new Handler();

    String suggestUrl=suggestXmlUrl;

    void loadSuggestGames() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            try {
                // Turning off external entities stops the parser from loading resources named in
                // the document's DTD.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not support these features
            }
            MoreGameXmlParser xmlHandler = new MoreGameXmlParser();
            reader.setContentHandler(xmlHandler);
            reader.setErrorHandler(xmlHandler);
            // the timestamp keeps caches from serving an old list
            URLConnection connection = new URL(suggestUrl + "?" + System.currentTimeMillis()).openConnection();
            AppUtils.setHttpHeader(this, connection);
            connection.setConnectTimeout(15000);
            connection.setUseCaches(false);
            InputStream in;
            try {
                in = connection.getInputStream();
                // When the stream cannot be opened, the method returns without posting, so the
                // progress bar stays visible.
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
            categories = xmlHandler.getCategories();
            // The refresh is posted only after the whole document parsed without an exception.
            uiHandler.post(new MoreGameRefreshTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showSuggestGames() {
        progressBar.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(false);
        MoreGameItemAdapter gridAdapter = new MoreGameItemAdapter(this);
        // two columns, so one row for every two games
        int gridHeight = (int) (AppConfig.dpiBase / 240.0F * 122.0F) * ((games.size() + 1) / 2);
        suggestGrid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, gridHeight));
        suggestGrid.setCacheColorHint(0);
        suggestGrid.setBackgroundColor(getResources().getColor(R.color.suggestgame_background));
        suggestGrid.setHorizontalSpacing(2);
        suggestGrid.setVerticalSpacing(2);
        suggestGrid.setAdapter(gridAdapter);
        // The header is added before setAdapter because older ListView versions throw when
        // addHeaderView comes after it.
        listView.addHeaderView(suggestGrid);
        suggestGrid.setOnItemClickListener(new MoreGameItemClickListener(this));
        MoreGameCategoryAdapter listAdapter = new MoreGameCategoryAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new MoreGameCategoryClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        Intent intent=getIntent();
        if(intent!=null){
            Bundle extras=intent.getExtras();
            if(extras!=null){
                String url = extras.getString("suggestgamexml");
                // When extras exist, both keys must be present, since length() is called on each
                // value. An empty value keeps the default.
                if(url.length()>0){
                    suggestUrl=url;
                }
                String title=extras.getString("title");
                if(title.length()>0){
                    setTitle(title);
                }
            }

        }

        inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.suggest_list);
        setProgressBarIndeterminateVisibility(true);

        progressBar=(ProgressBar) findViewById(R.id.recommend_progress);
        listView=(ListView) findViewById(R.id.recommend_list);
        suggestGrid=new GridView(this);
        suggestGrid.setNumColumns(2);
        
        new Thread(new MoreGameLoadTask(this)).start();

        MobclickAgent.onEvent(this, "openGameList");
    }
    

}
