package info.selnorex.ads;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.com.com.sns.gdp.superbomberman4.R;

import info.weldadex.AppConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the save slots of one game: <rom dir of apkid>/saves/1.zip to SLOT_COUNT.zip. In save
 * mode (extra_mode true) every slot is offered, in load mode only the existing ones. The chosen
 * slot file comes back as the data Uri of a RESULT_OK intent.
 */
public class SaveSlotsActivity extends ListActivity {
	private static final int SLOT_COUNT = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean saveMode = getIntent().getBooleanExtra("extra_mode", false);
		String dir = AppConfig.getRomDir(getIntent().getStringExtra("apkid"))
				+ "saves/";
		AppConfig.ensureDir(dir);
		ArrayList slots = new ArrayList();
		for (int i = 1; i <= SLOT_COUNT; i++) {
			File slot = new File(dir, i + ".zip");
			if (saveMode || slot.exists())
				slots.add(slot);
		}
		if (slots.isEmpty()) {
			Toast.makeText(this, R.string.no_saved_states, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		setTitle(saveMode ? R.string.save_state : R.string.load_state);
		setListAdapter(new SaveSlotAdapter(this, slots));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File slot = (File) l.getItemAtPosition(position);
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(slot)));
		finish();
	}
}
