/*
 * Saves a bitmap as a PNG in the wifimohoo/screenshot folder on external storage and then opens a
 * share chooser for that file. Problems are reported through a Snackbar on the given view.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ShareUtil {
		
		/**
		 * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
		 */
		public static String getExternalStorageDir(){
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if(sdCardExist){
				return Environment.getExternalStorageDirectory().toString();
			}
			return null;
		}
		
		public static void saveScreenshot(Context context, View rootView, Bitmap bitmap, String mImageName) {
			
			if(getExternalStorageDir() == null){
				Snackbar.make(rootView, "SD卡不存在，无法保存图片进行分享", Snackbar.LENGTH_LONG).show();
				return;
			}
			String sTmp = getExternalStorageDir()+"/wifimohoo/screenshot/";
	        try {
				File fileFolder = new File(sTmp);
				// mImageName now holds the full path, e.g. the name "result" becomes
				// <storage>/wifimohoo/screenshot/result.png.
				mImageName = sTmp+mImageName+".png";
				File f = new File(mImageName);
				if (!fileFolder.exists()) { //如果文件夹不存在，则创建文件夹
					fileFolder.mkdirs();
				}
				// An existing file of that name is deleted and recreated, so each save overwrites
				// it.
				if (!f.exists()){
					f.createNewFile();
				}else{
					try {
						f.delete();
						f.createNewFile();
					} catch (Exception e) {
						Logger2.logError("QQ", "file operation failed!" );
					}
				}
	            FileOutputStream fos = null;
	            fos = new FileOutputStream(f);
	            if (null != fos) {
	                // PNG is lossless, so the quality value 90 has no effect.
	                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
	                fos.flush();
	                fos.close();
	                
	                // The chooser opens only after the file is fully written and closed.
	                shareImage(context, mImageName);
	            }
	            // The bitmap is recycled once saved, so callers must not draw it again.
	            bitmap.recycle();
	        } catch (Exception e) {
					Snackbar.make(rootView, "保存截屏时发生异常", Snackbar.LENGTH_LONG).show();
				}

		}
		
		
		private static void shareImage(Context mContext, String mPicStr) {
			// Hands the image to the chooser as a file URI in EXTRA_STREAM.
			Uri imageUri = Uri.fromFile(new File(mPicStr));
	        Intent shareIntent = new Intent();  
	        shareIntent.setAction(Intent.ACTION_SEND);  
	        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);  
	        shareIntent.setType("image/*");  
	        mContext.startActivity(Intent.createChooser(shareIntent, "分享到"));  
		}


}
