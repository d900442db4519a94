package com.zalvilio.mobilemanager.model;

/**
 * 国家区号对象类
 * 
 */
public class Area_Code_Item {
    /**
     * The area field is read and written only through getCountry and setCountry; there is no
     * getArea accessor.
     */
    private String area;
    private String code;

    /**
     * Leaves both area and code null until the setters run.
     */
    public Area_Code_Item() {
	super();
    }

    /**
     * 区号对象类
     * 
     * @param area
     *            地区
     * @param code
     *            区号
     */
    public Area_Code_Item(String area, String code) {
	this.area = area;
	this.code = code;
    }

    /**
     * @return the area
     */
    public String getCountry() {
	return area;
    }

    /**
     * @param area
     *            the area to set
     */
    public void setCountry(String area) {
	this.area = area;
    }

    /**
     * @return the code
     */
    public String getCode() {
	return code;
    }

    /**
     * @param Code
     *            the code to set
     */
    public void setCode(String Code) {
	this.code = Code;
    }
}
