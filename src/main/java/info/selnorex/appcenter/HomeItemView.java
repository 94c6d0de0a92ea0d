/*
 * A home-screen tile that inflates the home_item layout for an icon, a title and a rating bar, and
 * is filled in by setters before it is attached. When it is attached to a window,
 * onAttachedToWindow turns the stored image URL into the icon: an http URL gets a placeholder
 * sized from the tile's width and then a load through ImageLoader, whose callback can set the
 * image later, while a color URL is painted as a solid color. Touch events toggle the pressed
 * state, and dispatchDraw paints a tint over the children while the tile is pressed.
 */
package info.selnorex.appcenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.com.com.sns.gdp.superbomberman4.R;

import info.weldadex.AppConfig;

public final class HomeItemView extends FrameLayout {
	private String imageUrl;
	private String cachePath;
	private String label;
	private String title;
	private int leftMargin;
	private int textSize;
	private int textColor;
	private Rect bounds;
	private int rating;
	private View contentView;
	private TextView titleView;
	private RatingBar ratingBar;
	private int starsState;

	public RemoteImageView iconView;

	public final Rect getBounds() {
		return bounds;
	}

	/**
	 * Only 0 changes the bar, hiding it with GONE so it takes no space; any other value is stored
	 * and leaves the bar as it was.
	 */
	public void setRating(int i) {
		rating = i;
		if (rating == 0)
			ratingBar.setVisibility(View.GONE);
	}

	/** The tile's bounds; HomeView lays the tile out at them. */
	public void setBounds(int left, int top, int right, int bottom) {
		// bounds stays null until this is called, and onAttachedToWindow reads its width and
		// height, so set it before the view is attached.
		bounds = new Rect(left, top, right, bottom);
	}

	public void setLabel(String l) {
		label = l;
	}

	public void setImageSources(String u, String c) {
		imageUrl = u;
		cachePath = c;
	}

	/**
	 * align must be exactly "top", "center" or "bottom"; any other value adds no vertical rule. A
	 * color that parseColor rejects falls back to white.
	 */
	public void setItemText(String text, String align, int size, String color, int margin) {
		title = text;
		titleView.setText(title);
		RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		if (align.equals("top"))
			tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else if (align.equals("center"))
			tp.addRule(RelativeLayout.CENTER_VERTICAL);
		else if (align.equals("bottom"))
			tp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		leftMargin = margin;
		tp.leftMargin = leftMargin;
		titleView.setLayoutParams(tp);

		textSize = size;
		titleView.setTextSize(textSize);
		try {
			textColor = Color.parseColor(color);
		} catch (Exception ex) {
			textColor = Color.WHITE;
		}
		titleView.setTextColor(textColor);
	}

	public final int getRating() {
		return rating;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * INVISIBLE hides the bar but keeps its space, unlike the GONE used by setRating(0).
	 */
	public void resetStars() {
		starsState = 0;
		if (starsState == 0) {
			ratingBar.setVisibility(View.INVISIBLE);
		}
	}

	public HomeItemView(Context context) {
		super(context);

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.home_item, this);

		iconView = (RemoteImageView) contentView
				.findViewById(R.id.homeitem_icon);
		titleView = (TextView) contentView.findViewById(R.id.homeitem_name);
		ratingBar = (RatingBar) contentView.findViewById(R.id.homeitem_stars);

		// Run during construction so every new tile starts with its rating bar hidden.
		resetStars();
	}

	@Override
	public void dispatchDraw(Canvas c) {
		// Drawing after super puts the pressed tint above the children.
		super.dispatchDraw(c);

		// Semi-transparent overlay while pressed
		if (isPressed())
			c.drawColor(0x330000FF);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (imageUrl != null) {
			Uri u = Uri.parse(imageUrl);
			String scheme = u.getScheme();
			// A URL without a scheme leaves the icon as the layout set it.
			if (scheme == null)
				return;
			Drawable d;
			if (scheme.equals("http")) {
				// The placeholder cutoff is 300 px at dpiBase 240 and scales with it: at 160 it is
				// 200 px, so a tile 250 px wide gets the long placeholder.
				if (bounds.width() > 300.0f*AppConfig.dpiBase/240.0f)
					iconView.setImageResource(R.drawable.home_item_default_bg_long);
				else
					iconView.setImageResource(R.drawable.home_item_default_bg_small);

				// A drawable returned at once replaces the placeholder; on null the placeholder
				// stays, and HomeItemImageCallback may set the image later.
				d = ImageLoader.loadDrawable(cachePath, imageUrl, cachePath, new HomeItemImageCallback(this));
				if (d != null) {
					iconView.setImageDrawable(d);
				}
			} else if (scheme.equals("color")) {
				try {
					// The text after the first ':' gets a '#' in front, so "color:80FF0000"
					// becomes "#80FF0000". A parse failure, or a null bounds, falls through to the
					// default drawable.
					String cs = imageUrl.substring(imageUrl.indexOf(":") + 1);
					cs = "#" + cs;
					d = new ColorDrawable(Color.parseColor(cs));
					d.setBounds(0, 0, bounds.width(), bounds.height());
				} catch (Exception ex) {
					d = getContext().getResources().getDrawable(
							R.drawable.applist_snap_item_default_bg);
				}
				iconView.setImageDrawable(d);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		// Down and move keep the tile pressed, and every other action clears it; postInvalidate
		// then redraws so the tint appears or goes away.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setPressed(true);
		} else {
			setPressed(false);
		}

		postInvalidate();

		return ret;
	}
}
