/* Stand-in for the Baidu map SDK: places points on the (undrawn) map in Web Mercator pixels of the
 * view's zoom level, relative to the map centre in the middle of the view. */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final GeoPoint center;
	private final int zoom;
	private final int width;
	private final int height;

	public Projection(GeoPoint center, int zoom, int width, int height) {
		this.center = center;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double x = worldX(point) - worldX(center);
		double y = worldY(point) - worldY(center);
		out.set((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
		return out;
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size();
	}

	private double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size();
	}

	private double size() {
		return 256.0 * (1 << zoom);
	}
}
