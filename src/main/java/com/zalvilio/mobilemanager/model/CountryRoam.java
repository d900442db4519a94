/*
 * Describes roaming for one country as a flat record: whether roaming is open, card and package,
 * balance, call and SMS rates, dialing instructions, compatibility, frequency and a list of
 * service halls. Two static helpers convert it to and from JSON with Gson, which reads and writes
 * each field under its exact Java field name. JsonToCountryRoam and CountryRoamToJson are
 * independent of each other. Each returns null rather than throwing when input is missing or
 * conversion fails, and each prints to standard output along the way. Every accessor only stores
 * or returns its field.
 */
package com.zalvilio.mobilemanager.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 某个国家的开通业务，资费
 * 
 */
public class CountryRoam implements Serializable {
    /**
     * Being static, this value is never read or written by Gson; it only matters to Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Roaming, phone and cardType are ints, so JSON holding a non-numeric string for any of them
     * makes Gson fail and JsonToCountryRoam return null for the whole record.
     */
    private int roaming;// 是否开通业务
    private int phone;// 查询号码是否可用
    private String countryCode;// 国家代码，同国家的行政代码
    private String roamingMessage;// 开通的漫游业务
    private int cardType;// 卡类型
    private String cardTypeName;// 卡类型名称
    private String usePackage;// 套餐
    /**
     * Balance and both accumulation values are kept as text, unlike the numeric types in Card and
     * CallCharge, so no parsing or range check happens here.
     */
    private String balance;//余额
    //累积话费
    private String cumulationTotal; //累积总量
    private String cumulationLeft;//累积剩余
    /**
     * The call and SMS rate fields are text as well; Gson turns a JSON number such as 0.99 into
     * the string "0.99", so callers must parse it themselves.
     */
    private String callMainland;//呼向大陆
    private String calllocal;//本地资费
    private String callOther;//呼向国际
    private String callReceive;//接听资费
    private String sendMainland;//发送大陆行动号码
    private String sendOther;//发送国际电话资费
    private String sendLocal;//本地电话号码
    private String smsReceive;//接收短信
    /**
     * These two hold org.json objects, separate from the flat useMethod_ strings below; nothing in
     * this class fills one from the other.
     */
    private JSONObject sendMethod;
    private JSONObject callMethod;
    /**
     * Each useMethod_ field is a flat string whose underscore name is also its JSON key, so an
     * incoming object nested under a useMethod key is not mapped onto these fields.
     */
    private String useMethod_sendMethod_sendMainland;//发送短信至大陆行动电话
    private String useMethod_sendMethod_sendOther;//发送短信至国际电话
    private String useMethod_callMethod_callLocal;//呼往本地电话
    private String useMethod_callMethod_callOtherPhone;//呼往其他地区或固话
    private String useMethod_callMethod_callOtherPhoneExample;//呼往其他地区或固话示例
    private String useMethod_callMethod_callOtherMobile;//呼往手机
    private String useMethod_callMethod_callOtherMobileExample;//呼往手机示例
    private String formats;//兼容性
    private String frequency;//频率
    /**
     * Gson builds this list with one CoutryRoamBusiness per JSON array element; if the key is
     * absent the field stays null rather than empty.
     */
    private ArrayList<CoutryRoamBusiness> coutryRoamBusiness;//某个国家的营业厅列表

    public int getRoaming() {
	return roaming;
    }

    public void setRoaming(int roaming) {
	this.roaming = roaming;
    }

    public int getPhone() {
	return phone;
    }

    public void setPhone(int phone) {
	this.phone = phone;
    }

    public String getCountryCode() {
	return countryCode;
    }

    public void setCountryCode(String countryCode) {
	this.countryCode = countryCode;
    }

    public String getRoamingMessage() {
	return roamingMessage;
    }

    public void setRoamingMessage(String roamingMessage) {
	this.roamingMessage = roamingMessage;
    }

    public int getCardType() {
	return cardType;
    }

    public void setCardType(int cardType) {
	this.cardType = cardType;
    }

    public String getCardTypeName() {
	return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
	this.cardTypeName = cardTypeName;
    }

    public String getUsePackage() {
	return usePackage;
    }

    public void setUsePackage(String usePackage) {
	this.usePackage = usePackage;
    }

    public String getBalance() {
	return balance;
    }

    public void setBalance(String balance) {
	this.balance = balance;
    }

    public String getCumulationTotal() {
	return cumulationTotal;
    }

    public void setCumulationTotal(String cumulationTotal) {
	this.cumulationTotal = cumulationTotal;
    }

    public String getCumulationLeft() {
	return cumulationLeft;
    }

    public void setCumulationLeft(String cumulationLeft) {
	this.cumulationLeft = cumulationLeft;
    }

    public String getCallMainland() {
	return callMainland;
    }

    public void setCallMainland(String callMainland) {
	this.callMainland = callMainland;
    }

    public String getCalllocal() {
	return calllocal;
    }

    public void setCalllocal(String calllocal) {
	this.calllocal = calllocal;
    }

    public String getCallOther() {
	return callOther;
    }

    public void setCallOther(String callOther) {
	this.callOther = callOther;
    }

    public String getCallReceive() {
	return callReceive;
    }

    public void setCallReceive(String callReceive) {
	this.callReceive = callReceive;
    }

    public String getSendMainland() {
	return sendMainland;
    }

    public void setSendMainland(String sendMainland) {
	this.sendMainland = sendMainland;
    }

    public String getSendOther() {
	return sendOther;
    }

    public void setSendOther(String sendOther) {
	this.sendOther = sendOther;
    }

    public String getSendLocal() {
	return sendLocal;
    }

    public void setSendLocal(String sendLocal) {
	this.sendLocal = sendLocal;
    }

    public String getSmsReceive() {
	return smsReceive;
    }

    public void setSmsReceive(String smsReceive) {
	this.smsReceive = smsReceive;
    }

    public JSONObject getSendMethod() {
	return sendMethod;
    }

    public void setSendMethod(JSONObject sendMethod) {
	this.sendMethod = sendMethod;
    }

    public JSONObject getCallMethod() {
	return callMethod;
    }

    public void setCallMethod(JSONObject callMethod) {
	this.callMethod = callMethod;
    }

    public String getUseMethod_sendMethod_sendMainland() {
	return useMethod_sendMethod_sendMainland;
    }

    public void setUseMethod_sendMethod_sendMainland(
	    String useMethod_sendMethod_sendMainland) {
	this.useMethod_sendMethod_sendMainland = useMethod_sendMethod_sendMainland;
    }

    public String getUseMethod_sendMethod_sendOther() {
	return useMethod_sendMethod_sendOther;
    }

    public void setUseMethod_sendMethod_sendOther(
	    String useMethod_sendMethod_sendOther) {
	this.useMethod_sendMethod_sendOther = useMethod_sendMethod_sendOther;
    }

    public String getUseMethod_callMethod_callLocal() {
	return useMethod_callMethod_callLocal;
    }

    public void setUseMethod_callMethod_callLocal(
	    String useMethod_callMethod_callLocal) {
	this.useMethod_callMethod_callLocal = useMethod_callMethod_callLocal;
    }

    public String getUseMethod_callMethod_callOtherPhone() {
	return useMethod_callMethod_callOtherPhone;
    }

    public void setUseMethod_callMethod_callOtherPhone(
	    String useMethod_callMethod_callOtherPhone) {
	this.useMethod_callMethod_callOtherPhone = useMethod_callMethod_callOtherPhone;
    }

    public String getUseMethod_callMethod_callOtherPhoneExample() {
	return useMethod_callMethod_callOtherPhoneExample;
    }

    public void setUseMethod_callMethod_callOtherPhoneExample(
	    String useMethod_callMethod_callOtherPhoneExample) {
	this.useMethod_callMethod_callOtherPhoneExample = useMethod_callMethod_callOtherPhoneExample;
    }

    public String getUseMethod_callMethod_callOtherMobile() {
	return useMethod_callMethod_callOtherMobile;
    }

    public void setUseMethod_callMethod_callOtherMobile(
	    String useMethod_callMethod_callOtherMobile) {
	this.useMethod_callMethod_callOtherMobile = useMethod_callMethod_callOtherMobile;
    }

    public String getUseMethod_callMethod_callOtherMobileExample() {
	return useMethod_callMethod_callOtherMobileExample;
    }

    public void setUseMethod_callMethod_callOtherMobileExample(
	    String useMethod_callMethod_callOtherMobileExample) {
	this.useMethod_callMethod_callOtherMobileExample = useMethod_callMethod_callOtherMobileExample;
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
    
    public ArrayList<CoutryRoamBusiness> getCoutryRoamBusiness() {
	return coutryRoamBusiness;
    }
    
    public void setCoutryRoamBusiness(ArrayList<CoutryRoamBusiness> coutryRoamBusiness) {
	this.coutryRoamBusiness = coutryRoamBusiness;
    }

    /**
     * Prints every field, including the service hall list through that class's own toString; null
     * fields appear as the word null.
     */
    @Override
    public String toString() {
	return "CountryRoam [roaming=" + roaming + ", phone=" + phone
		+ ", countryCode=" + countryCode + ", roamingMessage="
		+ roamingMessage + ", cardType=" + cardType + ", cardTypeName="
		+ cardTypeName + ", usePackage=" + usePackage + ", balance="
		+ balance + ", cumulationTotal=" + cumulationTotal
		+ ", cumulationLeft=" + cumulationLeft + ", callMainland="
		+ callMainland + ", calllocal=" + calllocal + ", callOther="
		+ callOther + ", callReceive=" + callReceive
		+ ", sendMainland=" + sendMainland + ", sendOther=" + sendOther
		+ ", sendLocal=" + sendLocal + ", smsReceive=" + smsReceive
		+ ", sendMethod=" + sendMethod + ", callMethod=" + callMethod
		+ ", useMethod_sendMethod_sendMainland="
		+ useMethod_sendMethod_sendMainland
		+ ", useMethod_sendMethod_sendOther="
		+ useMethod_sendMethod_sendOther
		+ ", useMethod_callMethod_callLocal="
		+ useMethod_callMethod_callLocal
		+ ", useMethod_callMethod_callOtherPhone="
		+ useMethod_callMethod_callOtherPhone
		+ ", useMethod_callMethod_callOtherPhoneExample="
		+ useMethod_callMethod_callOtherPhoneExample
		+ ", useMethod_callMethod_callOtherMobile="
		+ useMethod_callMethod_callOtherMobile
		+ ", useMethod_callMethod_callOtherMobileExample="
		+ useMethod_callMethod_callOtherMobileExample + ", formats="
		+ formats + ", frequency=" + frequency + ", coutryRoamBusiness=" 
		+ coutryRoamBusiness + "]";
    }
    
    /**  json字符串转换为CountryRoam类
     *
     * @param json_sting json格式字符串
     * @return CountryRoam类
     */
    public static CountryRoam JsonToCountryRoam(String json_sting){
	// Starts as null so that the three rejected inputs and a failed parse all return null.
	CountryRoam countryRoam = null;
	// Null, the empty string and the text "null" are rejected before Gson is called; any other
	// text, even whitespace, is handed to Gson.
	if(null != json_sting && !json_sting.equals("") && !json_sting.equals("null")){
	    try {
		Gson gson = new Gson();
		// Writes the whole input text to standard output on every accepted call.
		System.out.println("要转化为CountryRoam的传入字符串参数:" + json_sting);
		// Gson fills fields by matching keys to field names; unknown keys are ignored and missing
		// ones keep defaults, so {"roaming":1} gives roaming 1, phone and cardType 0, and every
		// object field null.
		countryRoam = gson.fromJson(json_sting	,new TypeToken<CountryRoam>(){}.getType());
	    } catch (Exception e) {
		// Malformed or mistyped input is only printed here; the caller gets null and cannot tell
		// it apart from rejected input.
		e.printStackTrace();
	    }
	}else{
	    System.out.println("传入的字符参数json_sting为: " + json_sting);
	}
	return countryRoam;
    }
    
    /** 将CountryRoam转换为json字符串
     *
     * @param countryRoam  传入的CountryRoam类的对象
     * @return json字符串
     */
    public static String CountryRoamToJson(CountryRoam countryRoam){
	// Stays null when the argument is null or serialization fails.
	String ResultStr = null;
	if(null != countryRoam){
	    try {
		Gson gson = new Gson();
		// Gson leaves out null fields by default, so a newly constructed CountryRoam serializes to
		// just roaming, phone and cardType, all 0.
		ResultStr = gson.toJson(countryRoam);
		System.out.println("返回的CountryRoam转化后的字符串为：" +ResultStr);
	    } catch (Exception e) {
		// The failure is printed and swallowed; the caller gets null.
		e.printStackTrace();
	    }
	}else{
	    System.out.println("传入的CountryRoam参数为null...");
	}
	return ResultStr;
    }

    
}
