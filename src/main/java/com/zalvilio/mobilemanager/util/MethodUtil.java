/*
 * Stateless static Android helpers. They size LinearLayout params so a bitmap fits a box without
 * distortion, decode resource images cheaply, and append timestamped log entries to external
 * storage. They also show toasts and custom dialogs, query connectivity and traffic counters,
 * format and parse dates, sign strings with HMAC-SHA1, and decrypt letter-encoded AES ciphertext.
 * Several methods cast the Context to Activity, so they must be given an Activity. Decrypt depends
 * on decodeBytes to turn its input into cipher bytes before running AES/CBC.
 */
package com.zalvilio.mobilemanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Browser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.v2.activity.V2_LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class MethodUtil {
	
	/**
	 * linearLayout inmageview 根据屏幕宽度缩放
	 * @param setWidth
	 * @param setHeight
	 * @param bitmap_width
	 * @param bitmap_height
	 * @return
	 */
	public static LinearLayout.LayoutParams getLinearLay(float setWidth,float setHeight,float bitmap_width,float bitmap_height){
		// Scales the bitmap to the full width, then falls back to the full height if the scaled
		// height overflows. Box 300x200 with a 600x300 bitmap: height 150, which fits, giving
		// 300x150. With a 300x600 bitmap the height would be 600, over 200, so the result is
		// 200*300/600 = 100 wide by 200 high.
		float height_mid=setWidth*bitmap_height/bitmap_width;
		LinearLayout.LayoutParams layLay_1=null;
		if(height_mid>setHeight){
			layLay_1=new LinearLayout.LayoutParams((int)(setHeight*bitmap_width/bitmap_height), (int)(setHeight));
		}
		else{
			layLay_1=new LinearLayout.LayoutParams((int)setWidth,(int) height_mid);
				
		}
		layLay_1.gravity=Gravity.CENTER;
		return layLay_1;
		
	}
	
	
	public static LinearLayout.LayoutParams getLinearLay_1(float setWidth,float setHeight,Context context,int id){
		// Decodes the whole resource only to read its pixel size, then applies the same fit-in-box
		// rule as getLinearLay.
		Bitmap speed_bitmap=readBitMap(context, id);
		float bitmap_width_1=speed_bitmap.getWidth();
		float bitmap_height_1=speed_bitmap.getHeight();
		float height_mid_1=setWidth*bitmap_height_1/bitmap_width_1;
		LinearLayout.LayoutParams layLay_1=null;
		if(height_mid_1>setHeight){
			layLay_1=new LinearLayout.LayoutParams((int)(setHeight*bitmap_width_1/bitmap_height_1), (int)(setHeight));
		}
		else{
			layLay_1=new LinearLayout.LayoutParams((int)setWidth,(int) height_mid_1);
				
		}
		layLay_1.gravity=Gravity.CENTER;
		return layLay_1;
		
	}
	
	/**
	 * 以最省内存的方式读取本地资源的图片
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId){
		 BitmapFactory.Options opt = new BitmapFactory.Options();
		 // RGB_565 stores 2 bytes per pixel instead of 4, halving memory; the purgeable flags let
		 // older platforms reclaim pixel memory and are ignored from API 21.
		 opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		 opt.inPurgeable = true;
		 opt.inInputShareable = true;
		 //获取资源图片
		 InputStream is = context.getResources().openRawResource(resId);
		 return BitmapFactory.decodeStream(is,null,opt);
	}
	
	/**
	 * 记录日志
	 * 
	 * @param txt
	 *            需要记录的日志
	 */
	public static void writeLog(String txt) {
		// Always logs to logcat; the file copy is written only while external storage is mounted.
		Log.v("mobileManager--Log", txt);
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String datetime = tempDate.format(new java.util.Date());
			try {
				// PATH_LOG lies inside PATH_APK, so that directory must exist before
				// createNewFile; mkdir creates only this last level.
				File fileapk = new File(MyConstants.PATH_APK);
				if (!fileapk.exists())
					fileapk.mkdir();
				File file = new File(MyConstants.PATH_LOG);
				if (!file.exists())
					file.createNewFile();
				// Opens in append mode. Each entry is a "--" line with the timestamp, the text,
				// then a row of '=' and a blank line.
				FileWriter fw = new FileWriter(file, true);
				fw.append("--" + datetime + "\n");
				fw.append(txt);
				fw.append("\n================================\n\n");
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判断Cursor结果集是否为空
	 * @param cursor
	 */
	public static boolean judgeCursorIsNotNull(Cursor cursor){
		// Checks only the row count and leaves the cursor position untouched.
		return (cursor!=null&&cursor.getCount()>0);
	}
	
	

	/**
	 * 判断String是否为空
	 * @param str
	 */
	public static boolean judgeStringIsNotNull(String str){
		// Whitespace-only strings count as non-empty.
		return (str != null && !str.equals(""));
	}

	/**
	 *  获取签名
	 * @param message
	 * @param keyString
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String sha1(String message, String keyString) throws UnsupportedEncodingException, 
		NoSuchAlgorithmException, InvalidKeyException {
		// The key is the UTF-8 bytes of keyString. The 20-byte HMAC-SHA1 result is encoded as
		// URL-safe Base64 with no padding, which gives 27 characters.
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);
		byte[] bytes = mac.doFinal(message.getBytes("UTF-8"));
		return Base64.encodeBase64URLSafeString(bytes);
	}
	

	

	/**
	 * 判断 SD 是否存在
	 * 
	 * @return 已存在则返回true
	 */
	public static boolean hasSDCard() {
		boolean hasSDCard = false;
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			LogUtil.log("SDCard is unavailable ...");
		} else {
			LogUtil.log("SDCard is available ...");
			hasSDCard = true;
		}
		return hasSDCard;
	}

	public static void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload looks up the message text from a string resource id.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * datestr is milliseconds since the epoch, formatted in the default locale and time zone; a
	 * null or empty pattern falls back to the full date-time pattern.
	 */
	public static String getFormatDate(String style, long datestr) {
		if (style == null || "".equalsIgnoreCase(style)) {
			style = "yyyy-MM-dd HH:mm:ss";
		}
		java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
				style, Locale.getDefault());
		java.util.Date d = new java.util.Date(datestr);
		return simpleDateFormat.format(d);
	}

	/**
	 * The context is cast to Activity to find the inflate root. The dialog is returned so the
	 * caller can later close it through dismissHookAlertDialog.
	 */
	public static Dialog showHookAlertDialog(Context context, String title,
			String msgText, int imgSrcId) {
		LayoutInflater factor = LayoutInflater.from(context);
		View dialogView = factor.inflate(R.layout.alertdialog_hook,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.dialog_hook_layout));
		Dialog alertDialog = new AlertDialog.Builder(context).setView(
				dialogView).create();
		TextView textTitle = (TextView) dialogView
				.findViewById(R.id.alertdialog_title);
		textTitle.setText(title);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.dialog_hook_msg);
		textView.setText(msgText);
		ImageView imgView = (ImageView) dialogView
				.findViewById(R.id.dialog_hook_img);
		imgView.setImageResource(imgSrcId);
		alertDialog.show();
		return alertDialog;
	}

	public static void dismissHookAlertDialog(Dialog dialog) {
		dialog.dismiss();
	}

	/**
	 * Same layout as the three-text variant, but shows the wait animation instead of a fixed image
	 * and dismisses itself after schedule milliseconds; no handle is returned.
	 */
	public static void showHookAlertDialog(Context context, String title,
			String msgText, int imgSrcId, int schedule) {
		LayoutInflater factor = LayoutInflater.from(context);
		View dialogView = factor.inflate(R.layout.alertdialog_hook,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.dialog_hook_layout));
		final Dialog alertDialog = new AlertDialog.Builder(context).setView(
				dialogView).create();
		TextView textTitle = (TextView) dialogView
				.findViewById(R.id.alertdialog_title);
		textTitle.setText(title);
		final ImageView imgView = (ImageView) dialogView
				.findViewById(R.id.dialog_hook_img);
		imgView.setBackgroundResource(R.anim.dialog_wait);
		final AnimationDrawable animationDrawable = (AnimationDrawable) imgView
				.getBackground();
		// The animation is started from the pre-draw callback, once the drawable is attached and
		// about to be drawn. The listener is never removed, so start() is called again on every
		// frame, and AnimationDrawable ignores it while the animation is already running.
		ViewTreeObserver.OnPreDrawListener oPDListener = new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				animationDrawable.start();
				return true;
			}
		};
		imgView.getViewTreeObserver().addOnPreDrawListener(oPDListener);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.dialog_hook_msg);
		textView.setText(msgText);
		alertDialog.show();
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				alertDialog.dismiss();
			}
		}, schedule);
	}

	/**
	 * 获取当前时间，时间格式为HH:mm
	 * 
	 * @return
	 */
	public static String getCurHourTime() {
		long time = System.currentTimeMillis();
		java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
				"HH:mm", Locale.getDefault());
		java.util.Date d = new java.util.Date(time);
		String timeString = simpleDateFormat.format(d);
		return timeString;
	}

	/*
	 * 判断是否都为数字
	 */
	public static boolean isDigit(String str) {
		// Only ASCII '0'..'9' pass. "123" is true, while "-1", "1.5" and full-width digits are
		// false, and null or empty input is false.
		if (str == null || str.length() < 1) {
			return false;
		} else {
			boolean isDigit = true;
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) < '0' || str.charAt(i) > '9') {
					isDigit = false;
					break;
				}
			}

			return isDigit;
		}
	}


	
	/**
	 * Returns an empty string when no token is stored.
	 */
	public static String getToken(PreferenceStore spu){
		return spu.getString(MyConstants.CACHE_TOKEN, "");
	}
	
	public static String getPassportCode(PreferenceStore spu){
		return spu.getString(MyConstants.CACHE_PASSPORT_CODE, "");
	}

				


	/**
	 * 判断当前网络类型。 结果返回1为移动网络，2为WIFI，0为没网
	 * 
	 * @param context
	 * @return
	 */
	public static int getAPNType(Context context) {
		// A connected network of any type other than mobile or Wi-Fi (e.g. Ethernet) also yields
		// 0. A network that is present but not connected overrides the type back to 0.
		int netType = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				netType = 1;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 2;
			}
			if (!networkInfo.isConnected()) {
				netType = 0;
			}
		}
		return netType;
	}

	/**
	 * 根据URL获取文件名称，无路径分隔符时以当前时间戳为名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		String filename = null;
		int lastIndexStart = url.lastIndexOf("/");
		if (lastIndexStart != -1) {
			filename = url.substring(lastIndexStart + 1, url.length());
		} else {
			filename = System.currentTimeMillis() + "";
		}
		return filename;
	}


	/**
	 * 打开登录页面
	 * 
	 * @param context
	 */
	public static void jumpToLoginPage(Context context) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context needs to be an Activity for
		// startActivity to work.
		Intent loginIntent = new Intent(context, V2_LoginActivity.class);
		context.startActivity(loginIntent);

	}

	/**
	 * 
	 * dp转为px
	 * */
	public static int getRealPX(float dpvalue, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5.0, so
		// 5px.
		int realPX = (int) (dpvalue * density + 0.5f);
		return realPX;
	}

	/**
	 * 得到当前应用版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String appVersion;
		// The version is read from the string resource, not from the package manager.
		appVersion = context.getResources().getString(R.string.version_name);
		return appVersion;
	}

	/**
	 * Any exception while querying connectivity is swallowed and reported as no internet.
	 */
	public static boolean hasInternet(Context context) {
		boolean isInternet = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				LogUtil.log("Internet is available ...");
				isInternet = true;
			} else {
				LogUtil.log("Internet is unavailable ...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInternet;
	}

	public static int[] getScreenWidthAndHeight(Context context) {
		// The Context is cast to Activity to reach its window manager; the returned array is
		// {width, height} in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int[] wh = { width, height };
		return wh;
	}

	/**
	 * 获取接收到的所有流量
	 * 
	 * @return long
	 */
	public static long getTotalRxBytes() {
		// Counts bytes since device boot and maps TrafficStats.UNSUPPORTED to 0; the counter is
		// read twice, so the two reads may differ slightly.
		return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes());
	}

	/**
	 * 获取发送出去的所有流量
	 * 
	 * @return long
	 */
	public static long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes());
	}

	/**
	 * 地址拨打电话
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void onPhoneCall(Context context, String phoneNumber) {

		// ACTION_CALL dials immediately and needs the CALL_PHONE permission. The Browser
		// application-id extra tags the intent with this app's package name.
		Uri uri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		context.startActivity(intent);
	}
	
	/**
	 * readLine drops line terminators, so the lines are joined with no separators. On any read
	 * failure whatever was read so far, or "", is returned.
	 */
	public static String getFromAssets(String fileName,Context ctx){ 
        String Result=""; 
try {         
       InputStreamReader inputReader = new InputStreamReader( ctx.getResources().getAssets().open(fileName) );         
       BufferedReader bufReader = new BufferedReader(inputReader);         
       String line="";         
       
       while((line = bufReader.readLine()) != null) {
       Result += line;}} catch (Exception e) {         
        e.printStackTrace();
      }         
return Result; 
   } 
	
	/**
	 * 写定的服务器地址(协议://主机[:端口])按服务器地址设置(Constants.server)换成实际使用的地址
	 */
	public static String resolveUrl(String url) {
		int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
		if (hostEnd < 0) {
			return Constants.server(url);
		}
		return Constants.server(url.substring(0, hostEnd)) + url.substring(hostEnd);
	}

	/**
	 * Parsing uses the default locale and lenient SimpleDateFormat; any parse failure returns null
	 * instead of throwing.
	 */
	public static Calendar strToCalendar(String dateFormat,String dateStr) {
		Calendar calendar;
		try{
			calendar = new GregorianCalendar();
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			Date daystart = df.parse(dateStr);
			calendar.setTime(daystart);			
		}catch(Exception ex){
			Log.e("","");
			return null;
		}
		return calendar;
	}
	
	/**
	 * 解密
	 * 
	 * @param input
	 * @return 明文
	 */
	@SuppressWarnings("unused")
	public static String Decrypt(String input) throws Exception {

		try {
			// 密钥
			String SKEY = "YOUR_AES_KEY_16B";
			// The key must be exactly 16 characters, so only AES-128 is accepted. The 16-character
			// IV string gives the 16 bytes CBC requires, and the ciphertext comes from
			// decodeBytes.
			final String IVSTR = "0201080306050704";
			if (SKEY == null) {
				System.out.print("Key为空null");
				return null;
			}

			// 判断Key是否为16位
			if (SKEY.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] raw = SKEY.getBytes("ASCII");

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			IvParameterSpec iv = new IvParameterSpec(IVSTR.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			byte[] encryptedBytes = decodeBytes(input);

			try {
				byte[] original = cipher.doFinal(encryptedBytes);
				// Decodes the plaintext bytes with the platform default charset.
				String originalString = new String(original);
				return originalString;
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}

	}

	// 每两个字符('a'起算的半字节)解码为一个字节
	public static byte[] decodeBytes(String str) {
		// Each pair of characters becomes one byte: (first - 'a') is shifted into the high nibble,
		// and (second - 'a') is added as the low nibble. "bc" gives (1<<4)+2 = 0x12, and "pp"
		// gives 240 + 15 = 0xFF. Input must have even length, or charAt(i+1) throws, and its
		// letters should lie in 'a'..'p'.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}
}
