// Stands in for the Baidu map SDK (a plain stand-in so the app's code runs under Robolectric).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each Marker of its map as a child ImageView (tag = the Marker; performClick() on it
 * calls every marker-click listener) and each TextOptions overlay as a child TextView (tag =
 * the Overlay), placed by the map's Projection. Calls the map's OnMapLoadedCallback once,
 * after its first layout.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private boolean loaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Forwarded from the screen's onDestroy; the stand-in holds no native map to release. */
	public void onDestroy() {
	}

	/** Rebuilds the children from the map's overlays (polylines have no view). */
	void showOverlays() {
		removeAllViews();
		for (Overlay overlay : map.overlays) {
			View child = null;
			if (overlay instanceof Marker) {
				final Marker marker = (Marker) overlay;
				ImageView image = new ImageView(getContext());
				if (marker.getIcon() != null) {
					image.setImageResource(marker.getIcon().getResourceId());
				}
				image.setOnClickListener(v -> map.markerClicked(marker));
				child = image;
			} else if (overlay.options instanceof TextOptions) {
				TextOptions options = (TextOptions) overlay.options;
				TextView text = new TextView(getContext());
				text.setText(options.text);
				text.setTextColor(options.fontColor);
				text.setBackgroundColor(options.bgColor);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, options.fontSize);
				text.setRotation(options.rotate);
				child = text;
			}
			if (child != null && overlay.position != null) {
				child.setTag(overlay);
				addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/** Markers stand on their position (bottom centre), texts are centred on it. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (!(child.getTag() instanceof Overlay)) {
				child.layout(0, 0, w, h);
				continue;
			}
			Point p = projection.toScreenLocation(((Overlay) child.getTag()).position);
			int y = child.getTag() instanceof Marker ? p.y - h : p.y - h / 2;
			child.layout(p.x - w / 2, y, p.x - w / 2 + w, y + h);
		}
		if (!loaded) {
			loaded = true;
			post(map::mapLoaded);
		}
	}
}
