package info.selnorex.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * Full-screen spinner screen that swallows every key, so it leaves only through its timeout
 * runnable.
 */
public class AdsNotifyActivity extends Activity {
	private ProgressBar progressBar;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every key, Back included.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.updateOnlineConfig(this);
		progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setVisibility(View.VISIBLE);

		RelativeLayout layout = new RelativeLayout(this);

		layout.addView(progressBar, lp);
		int showTime;
		try {
			// Delay in ms comes from the AdsShowTime value; if that value is missing or not a
			// number, 2000 is used.
			showTime = Integer.parseInt(MobclickAgent.getConfigParams(this, "AdsShowTime"));
		} catch (Exception e) {
			showTime = 2000;
		}
		new Handler().postDelayed(new AdsNotifyTimeoutRunnable(this), showTime);
		this.setContentView(layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
