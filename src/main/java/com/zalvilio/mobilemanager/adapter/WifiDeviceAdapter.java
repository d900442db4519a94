/*
 * Shows a list of network devices (MacIpModel) as rows and opens a rename dialog or a detail
 * dialog when a row is tapped. getView fills a recycled or new row. It shows a default icon, or
 * starts a DownloadImageTask for the item's logo and keys the result to the ImageView tag. That
 * way a late download cannot land on a row that now shows another item. The rename dialog writes
 * the new name into the same MacIpModel held in the list and saves it through
 * BandAccountBussiness.SaveMacInfo with a PreferenceStore.
 */
package com.zalvilio.mobilemanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.asyncTask.DownloadImageTask;
import com.zalvilio.mobilemanager.asyncTask.ImageLoadedCallback;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Holds the caller's list by reference, so entries changed elsewhere (or by the rename dialog)
	 * show up the next time a row is bound.
	 */
	private List<MacIpModel> mlist = null;
	private Context mcontext = null;

	public WifiDeviceAdapter(Context context, List<MacIpModel> list) {
		mInflater = LayoutInflater.from(context);
		mlist = list;
		mcontext = context;
	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Decoded on each bind and used only when the item has no logo path.
		Bitmap bm = BitmapFactory.decodeResource(mcontext.getResources(),
				R.drawable.wifi_device);

		final MacIpModel item = mlist.get(position);

		// A reused convertView still shows the previous row's data, so every widget below is set
		// again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wifi_device_item, parent,
					false);
		}

		// 获取显示上网设备控件
		final ImageView deviceImage = (ImageView) convertView
				.findViewById(R.id.device_img);
		TextView deviceName = (TextView) convertView
				.findViewById(R.id.name_text);
		TextView deviceIP = (TextView) convertView.findViewById(R.id.ip_text);
		View content_lay1 = convertView.findViewById(R.id.content_lay1);
		View content_lay2 = convertView.findViewById(R.id.content_lay2);

		String logoUrl = "";
		System.out.println("getLogoUrl：" + item.getLogoUrl());
		System.out.println("pos：" + position);
		// Clearing the tag makes any download still pending for this recycled view fail the tag
		// check in its callback, so it cannot replace the default icon.
		if (item.getLogoUrl() == null || item.getLogoUrl().equals("")) {
			deviceImage.setTag(null);
			deviceImage.setImageBitmap(bm);
			System.out.println("为空getLogoUrl：" + "bm");
		} else {
			System.out.println("不为空getLogoUrl：" + item.getLogoUrl());

			// The item's logo path is appended to the base from Constants.server plus "/srmc"; a
			// path "/a.png" becomes that base + "/srmc/a.png".
			String server = Constants.server("http://203.0.113.10:99") + "/srmc";
			logoUrl = server + "" + item.getLogoUrl();
			// The tag is set before the task starts so the callback can compare against the URL
			// this row currently wants.
			deviceImage.setTag(logoUrl);
			ImageLoadedCallback callback = new ImageLoadedCallback() {
				public void loaded(Bitmap bitMap, String t) {
					// The bitmap is applied only while the view's tag still equals t; a null
					// bitmap leaves whatever icon is showing.
					if (t.equals(deviceImage.getTag())) {
						if (bitMap != null) {
							deviceImage.setImageBitmap(bitMap);
						}
					}
				}
			};
			new DownloadImageTask(callback).execute(logoUrl);
		}

		// Name order: user rename first, then the company, then a fixed "unknown device" label
		// when both are null or empty.
		if (item.getReName() != null && !item.getReName().equals("")) {
			deviceName.setText(item.getReName());
		} else {
			String name = item.getCompany();
			if (name == null || name.equals("")) {
				name = "未知设备";
			}
			deviceName.setText(name);
		}

		deviceIP.setText("IP：" + item.getIp());

		// Listeners are re-attached on every bind so the captured item matches the current
		// position after recycling.
		content_lay1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				sureToWifiRename(item);

			}
		});
		content_lay2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				sureToWifiDetail(item);

			}
		});

		return convertView;
	}

	public void sureToWifiRename(MacIpModel item) {

		// Any exception while building or showing the dialog is swallowed, so a failure simply
		// shows nothing.
		try {

			OpenWifiName(item);
		} catch (Exception err) {

		}
	}

	void OpenWifiName(final MacIpModel item) {
		final AlertDialog resumeDialog = new AlertDialog.Builder(mcontext)
				.create();
		final View dialogView = LayoutInflater.from(mcontext).inflate(
				R.layout.alertview_wifirename, null);

		final TextView editName = (TextView) dialogView
				.findViewById(R.id.editName);
		
		// The field starts with the current rename, and the company is the hint shown when it is
		// empty.
		editName.setText(item.getReName());
		editName.setHint(item.getCompany());
		
		final TextView sureBtn = (TextView) dialogView
				.findViewById(R.id.id_tv_yes);
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				PreferenceStore mUtil = new PreferenceStore(
						mcontext);
				// itemnew is the same object as item, so the list entry itself gets the new name
				// before it is saved.
				MacIpModel itemnew = item;
				itemnew.setReName(editName.getText().toString());
				BandAccountBussiness.SaveMacInfo(item, mUtil);
				if (resumeDialog != null) {

					resumeDialog.dismiss();
				}
			}
		});

		final TextView cancel = (TextView) dialogView
				.findViewById(R.id.id_tv_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (resumeDialog != null) {

					resumeDialog.dismiss();
				}
			}
		});
		// The content view is set after show() so it replaces the standard AlertDialog layout in
		// the live window.
		resumeDialog.show();

		resumeDialog.getWindow().setContentView(dialogView);
		// AlertDialog blocks the soft keyboard unless this flag is cleared, which the editable
		// name field needs.
		resumeDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}

	public void sureToWifiDetail(MacIpModel item) {

		try {

			openWifiDetail(item);
		} catch (Exception err) {

		}
	}

	void openWifiDetail(MacIpModel item) {
		final AlertDialog resumeDialog = new AlertDialog.Builder(mcontext)
				.create();
		final View dialogView = LayoutInflater.from(mcontext).inflate(
				R.layout.alertview_wifidetail, null);

		TextView item1 = (TextView) dialogView.findViewById(R.id.item1);
		TextView item2 = (TextView) dialogView.findViewById(R.id.item2);
		TextView item3 = (TextView) dialogView.findViewById(R.id.item3);
		TextView item4 = (TextView) dialogView.findViewById(R.id.item4);

		item1.setText("生产商：" + item.getCompany());
		item2.setText("MAC地址：" + item.getMac());
		item3.setText("IP地址：" + item.getIp());
		String date = item.getFindTime();
		// A null or empty find time is shown as a "first discovered" label instead.
		if (date == null || date.equals("")) {
			date = "首次发现";
		}
		item4.setText("上次发现时间：" + date);

		final TextView sureBtn = (TextView) dialogView
				.findViewById(R.id.id_tv_yes);
		sureBtn.setText(R.string.sure);
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (resumeDialog != null) {

					resumeDialog.dismiss();
				}
			}
		});
		resumeDialog.show();

		resumeDialog.getWindow().setContentView(dialogView);
	}

}
