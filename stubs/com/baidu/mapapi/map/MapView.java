// Stand-in for the Baidu map SDK: the map view. There is no map renderer here: it draws a plain
// background, a dot for each marker (placed around the status centre, Web Mercator at the status
// zoom with 256-pixel tiles) and the centre's "lat,lng" as text.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume: the view holds no map engine. */
    public void onResume() {
    }

    /** Nothing to pause: the view holds no map engine. */
    public void onPause() {
    }

    /** Nothing to release: the view holds no map engine. */
    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        LatLng centre = map.status != null ? map.status.target : null;
        for (Overlay overlay : map.overlays) {
            // Only markers are drawn, and only as dots, whereas the Baidu SDK draws every overlay
            // type and each marker's own icon.
            if (!(overlay.options instanceof MarkerOptions)) {
                continue;
            }
            LatLng position = ((MarkerOptions) overlay.options).position;
            if (position == null) {
                continue;
            }
            float x = cx;
            float y = cy;
            if (centre != null) {
                // Pixels per degree of longitude at this zoom.
                double scale = 256 * Math.pow(2, map.status.zoom) / 360.0;
                x += (float) ((position.longitude - centre.longitude) * scale);
                y -= (float) ((mercatorY(position.latitude) - mercatorY(centre.latitude)) * scale);
            }
            canvas.drawCircle(x, y, 6 * density, dotPaint);
        }
        if (centre != null) {
            String text = String.format(Locale.US, "%.6f,%.6f", centre.latitude, centre.longitude);
            canvas.drawText(text, cx, getHeight() - 12 * density, textPaint);
        }
    }

    /** The Web Mercator y of a latitude, in degree units like the longitude. */
    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + rad / 2)));
    }
}
