package info.selnorex.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import info.weldadex.AppConfig;
import info.weldadex.GameEntryActivity;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Picks a key profile by name. Extras: "title", and "mode" "load" (choose a saved profile) or
 * "save" (choose one, or type a new name). The name comes back as the result intent's action.
 * A profile is <storage>/.zzcs/profiles/<name>.xml, in the format of keymap.xml:
 * <keys><key name="gamepad_up">19</key>...</keys>.
 */
public class KeyProfilesActivity extends ListActivity implements
        View.OnClickListener {
    private EditText nameEdit;

    private static String getProfileDir() {
        return AppConfig.getStorageRoot() + "/.zzcs/profiles/";
    }

    /**
     * Maps key names to Integer key codes; empty when the profile is missing or unreadable.
     */
    public static Map loadProfile(Context context, String name) {
        return GameEntryActivity.loadKeyMap(getProfileDir() + name + ".xml");
    }

    public static void saveProfile(Context context, String name, Map map) {
        AppConfig.ensureDir(getProfileDir());
        try {
            OutputStream os = new FileOutputStream(getProfileDir() + name + ".xml");
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(os, "UTF-8");
                serializer.startDocument("UTF-8", null);
                serializer.startTag(null, "keys");
                for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    serializer.startTag(null, "key");
                    serializer.attribute(null, "name", (String) entry.getKey());
                    serializer.text(entry.getValue().toString());
                    serializer.endTag(null, "key");
                }
                serializer.endTag(null, "keys");
                serializer.endDocument();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle(getIntent().getStringExtra("title"));

        if ("save".equals(getIntent().getStringExtra("mode"))) {
            LinearLayout header = new LinearLayout(this);
            nameEdit = new EditText(this);
            nameEdit.setSingleLine();
            nameEdit.setHint(R.string.profile_name_hint);
            header.addView(nameEdit, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button button = new Button(this);
            button.setText(R.string.btn_ok);
            button.setOnClickListener(this);
            header.addView(button);
            getListView().addHeaderView(header, null, false);
        }

        ArrayList profiles = new ArrayList();
        String[] files = new File(getProfileDir()).list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".xml")) {
                    profiles.add(files[i].substring(0, files[i].length() - 4));
                }
            }
        }
        if (nameEdit == null && profiles.isEmpty()) {
            Toast.makeText(this, R.string.no_profiles, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Collections.sort(profiles);
        setListAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, profiles));
    }

    /**
     * The save button: returns the typed name, if any.
     */
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() > 0) {
            returnProfile(name);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        returnProfile((String) l.getItemAtPosition(position));
    }

    private void returnProfile(String name) {
        setResult(RESULT_OK, new Intent(name));
        finish();
    }
}
