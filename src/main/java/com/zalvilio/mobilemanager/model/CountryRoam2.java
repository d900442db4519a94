/*
 * Holds one roaming query result as a tree: a result code, the roaming flag and message, the
 * country code, the queried phone, a Card, a list of Charge entries, a UseMethod, and
 * compatibility and frequency text. JsonToCountryRoam builds the whole tree from one JSON string
 * with Gson, and CountryRoamToJson writes it back. Both return null instead of throwing.
 */
package com.zalvilio.mobilemanager.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 卡，资费，使用方法的集合
 * 
 */
public class CountryRoam2 {
    /**
     * This is 0 when the result key is absent, the same as a parsed 0, so a missing key cannot be
     * told apart from a real 0.
     */
    private int result; 

    private int roaming;//是否能开通国际漫游
    private String roamingMessage;//未显示漫游时的描述
    private String countryCode;//访问国家代码
    /**
     * Phone is text here, while CountryRoam stores phone as an int, so the same JSON value is read
     * differently by the two classes.
     */
    private String phone;//查询的手机号码
    
    private Card card;
    /**
     * Gson fills this from a JSON array, one Charge per element; an object instead of an array
     * under charge fails the whole parse.
     */
    private List<Charge> charge;//资费
    private UseMethod useMethod;//使用方法
    
    private String formats;//兼容性
    private String frequency;//频率
    
    public int getResult() {
        return result;
    }
    
    public void setResult(int result) {
        this.result = result;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRoaming() {
	return roaming;
    }

    public void setRoaming(int roaming) {
	this.roaming = roaming;
    }

    public String getRoamingMessage() {
	return roamingMessage;
    }

    public void setRoamingMessage(String roamingMessage) {
	this.roamingMessage = roamingMessage;
    }

    public String getCountryCode() {
	return countryCode;
    }

    public void setCountryCode(String countryCode) {
	this.countryCode = countryCode;
    }

    public Card getCard() {
	return card;
    }

    public void setCard(Card card) {
	this.card = card;
    }

    public List<Charge> getCharge() {
	return charge;
    }

    public void setCharge(List<Charge> charge) {
	this.charge = charge;
    }

    public UseMethod getUseMethod() {
	return useMethod;
    }

    public void setUseMethod(UseMethod useMethod) {
	this.useMethod = useMethod;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**  json字符串转换为CountryRoam2类
     *
     * @param json json格式字符串
     * @return CountryRoam2类
     */
    public static CountryRoam2 JsonToCountryRoam(String json){
	CountryRoam2 countryRoam = null;
	if(null != json && !json.equals("") && !json.equals("null")){
	    try {
		Gson gson = new Gson();
		System.out.println("要转化为CountryRoam的传入字符串参数:" + json);
		// The nested card, charge and useMethod objects are built in the same pass; a type
		// mismatch at any depth is caught below and yields null.
		countryRoam = gson.fromJson(json	,new TypeToken<CountryRoam2>(){}.getType());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}else{
	    System.out.println("传入的字符参数json_sting为: " + json);
	}
	return countryRoam;
    }
    
    /** 将CountryRoam2转换为json字符串
     *
     * @param countryRoam  传入的CountryRoam2类的对象
     * @return json字符串
     */
    public static String CountryRoamToJson(CountryRoam2 countryRoam){
	String ResultStr = null;
	if(null != countryRoam){
	    try {
		Gson gson = new Gson();
		ResultStr = gson.toJson(countryRoam);
		System.out.println("返回的CountryRoam转化后的字符串为：" +ResultStr);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}else{
	    System.out.println("传入的CountryRoam参数为null...");
	}
	return ResultStr;
    }
}
