/*
 * Plain serializable record for one trip reminder row. Several accessor pairs are aliases over the
 * same fields: tripdate answers to Tripdate, TripDate and StartTime, date to EndTime, title to
 * CountryName, content to Remark and rate to Status.
 */
package com.zalvilio.mobilemanager.roam;

import java.io.Serializable;

/**
 * 出访提醒. 表 tips 的一行: 标题即出访国家, 内容即备注, tripdate 为出发时间, date 为结束(提醒)时间,
 * rate 为提醒选项(三个选框, 个位、十位、百位), other 为该国漫游资费的 JSON.
 */
public class Tip implements Serializable {

	/**
	 * A fixed value lets serialized Tip objects stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String content;
	private int rate;
	private long tripdate;
	private long date;
	private String other;
	private int priority;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public long getTripdate() {
		return tripdate;
	}

	public void setTripdate(long tripdate) {
		this.tripdate = tripdate;
	}

	/**
	 * Reads and writes the same field as getTripdate and setTripdate, so either spelling works.
	 */
	public long getTripDate() {
		return tripdate;
	}

	public void setTripDate(long tripDate) {
		this.tripdate = tripDate;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The country name is stored in title, so setTitle and setCountryName overwrite each other.
	 */
	public String getCountryName() {
		return title;
	}

	public void setCountryName(String countryName) {
		this.title = countryName;
	}

	public void setRemark(String remark) {
		this.content = remark;
	}

	public long getStartTime() {
		return tripdate;
	}

	public void setStartTime(long startTime) {
		this.tripdate = startTime;
	}

	public long getEndTime() {
		return date;
	}

	public void setEndTime(long endTime) {
		this.date = endTime;
	}

	/**
	 * Status is stored in rate, the three-digit reminder option value, so setRate and setStatus
	 * write the same int.
	 */
	public void setStatus(int status) {
		this.rate = status;
	}

	@Override
	public String toString() {
		return "Tip [id=" + id + ", title=" + title + ", content=" + content + ", rate=" + rate + ", tripdate="
				+ tripdate + ", date=" + date + "]";
	}
}
