/*
 * Formats a byte count with decimal units, dividing by 1000 rather than 1024 and keeping up to two
 * decimals.
 */
package com.zalvilio.mobilemanager.traffic;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * KB,M,G转换类
 *
 */
 public class MYNumberFormat extends NumberFormat{

	 public MYNumberFormat() {}
	 
	 @Override
	 public StringBuffer format(double number, StringBuffer toApp, FieldPosition pos) {
		 StringBuffer strBuffer = new StringBuffer();
		 NumberFormat nf=NumberFormat.getNumberInstance();
		 nf.setMaximumFractionDigits(2);//保留两位小数点
		 // Below 1000 the raw double is appended, so 512 prints as "512.0B". 2500000 falls in the
		 // M range and prints "2.5M" through the locale's number format.
		 if(number<1E3){
		  strBuffer.append(number).append("B");
		 }else if(number>=1E3&&number<1E6){
		  strBuffer.append(nf.format(number/1E3)).append("KB");
		 }else if(number>=1E6&&number<1E9){
		  strBuffer.append(nf.format(number/1E6)).append("M");
		 }else{
		  strBuffer.append(nf.format(number/1E9)).append("G");
		 }
		 return strBuffer;
	 }

	 @Override
	 public StringBuffer format(long number, StringBuffer toApp, FieldPosition pos) {
		 return null;
	 }

	 @Override
	 public Number parse(String source, ParsePosition parsePosition) {
		 return null;
	 } 
}
