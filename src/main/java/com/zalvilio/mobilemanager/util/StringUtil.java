package com.zalvilio.mobilemanager.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

public class StringUtil {
	/**
	 * Masks four characters that start a quarter of the way in. For 11 characters: 11/2 - 11/2/2 =
	 * 3, so characters 3..6 become ****. Null or empty input returns null; input too short to mask
	 * four characters is returned as it is.
	 */
	public static String hiddenNumber(String number) {
		String numberStr = null;
		if (number != null && !number.equals("")) {
			int startPosition = (number.length() / 2)
					- (number.length() / 2 / 2);
			if (startPosition + 4 > number.length()) {
				return number;
			}
			String delNumber = number.substring(startPosition,
					startPosition + 4);
			numberStr = number.replace(delNumber, "****");
		}

		return numberStr;
	}
	
	/**
	 * 显示用地址: 去掉首尾空白, null 为 ""
	 */
	public static String formatAddress(String address) {
		return address == null ? "" : address.trim();
	}

	public static String serialize(Object data) 
	{
		ByteArrayOutputStream bao =new ByteArrayOutputStream();
		String str = null;
		try 
		{
			ObjectOutputStream oos =new ObjectOutputStream(bao);
			oos.writeObject(data);
			// 不用Base64，自己转换成字符串
			str = URLEncoder.encode(bao.toString("ISO-8859-1"), "UTF-8");
			oos.close();
			bao.close();
			
			Log.d("serial", "serialize str =" + str);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return str;
	}
}
