// Stand-in for Google Play services maps (MapView): the device's host service, absent here. Built in
// code: a line with the camera (target, zoom) and the zoom buttons, then one tappable row per marker
// (icon and title), or the marker's info window when it is open. See GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final TextView camera;
    private final LinearLayout zoomButtons;
    private final LinearLayout rows;

    public MapView(Context context) {
        this(context, null, new GoogleMap());
    }

    /**
     * XML map attributes, such as a starting camera, are ignored here, whereas Play services reads
     * them into the map's options.
     */
    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new GoogleMap());
    }

    MapView(Context context, GoogleMap map) {
        this(context, null, map);
    }

    private MapView(Context context, AttributeSet attrs, GoogleMap map) {
        super(context, attrs);
        this.map = map;
        map.view = this;
        setBackgroundColor(0xFFE8E6E1);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        camera = new TextView(context);
        camera.setPadding(dp(8), dp(4), dp(8), dp(4));
        top.addView(camera, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        zoomButtons = new LinearLayout(context);
        zoomButtons.addView(button("+", CameraUpdateFactory.zoomIn()));
        zoomButtons.addView(button("-", CameraUpdateFactory.zoomOut()));
        top.addView(zoomButtons);
        column.addView(top);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        column.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        render();
    }

    /**
     * The map is handed over on the next main-thread pass without forwarding onCreate or other
     * lifecycle calls, which the Play services MapView needs before its map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        map.deliver(callback);
    }

    void render() {
        camera.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.0f", map.target.latitude, map.target.longitude, map.zoom));
        zoomButtons.setVisibility(map.uiSettings.zoomControls ? VISIBLE : GONE);
        rows.removeAllViews();
        for (final Marker marker : map.markers) {
            // The whole row (or info window) takes the tap, whatever views it holds.
            FrameLayout cell = new FrameLayout(getContext()) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return true;
                }
            };
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.tap(marker);
                }
            });
            cell.addView(marker == map.infoWindowMarker ? infoWindow(marker) : markerRow(marker));
            rows.addView(cell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View markerRow(Marker marker) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(8), dp(6), dp(8), dp(6));
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(marker.getIcon().toDrawable(getContext()));
        row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setText(marker.getTitle());
        title.setPadding(dp(8), 0, 0, 0);
        row.addView(title);
        return row;
    }

    private View infoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window != null) return window;
        View contents = adapter != null ? adapter.getInfoContents(marker) : null;
        if (contents == null) {
            LinearLayout text = new LinearLayout(getContext());
            text.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            text.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                text.addView(snippet);
            }
            contents = text;
        }
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(dp(8), dp(8), dp(8), dp(8));
        frame.addView(contents);
        return frame;
    }

    private TextView button(String label, final CameraUpdate update) {
        TextView b = new TextView(getContext());
        b.setText(label);
        b.setTextSize(20);
        b.setPadding(dp(12), dp(4), dp(12), dp(4));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(update);
            }
        });
        return b;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
