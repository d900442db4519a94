/*
 * Shows the default icon at once, then, when the model has an image address, starts a background
 * download that replaces it.
 */
package com.v2.menu;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.v2.model.ServiceMallModel;
import com.v2.util.ImageLoader;

/**
 * 服务商城的图片: 先显示本地图, 有网络图片时再换上
 */
public class ShopMenuLoader {

	public static void loadIcon(Activity activity, ImageView view, ServiceMallModel model, int defaultImageId) {
		view.setImageResource(defaultImageId);
		if (!TextUtils.isEmpty(model.getImageAddress())) {
			ImageLoader.display(model.getImageAddress(), view, 0, 0);
		}
	}
}
