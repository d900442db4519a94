/*
 * Carries a card's type code, balance and accumulated totals as a plain bean; CountryRoam2 holds
 * one in its card field.
 */
package com.zalvilio.mobilemanager.model;

/**
 * 卡
 * 
 */
public class Card {
    private int cardType;//卡类型
    private String balance;//余额
    private int cumulationTotal;//总累积
    /**
     * The accumulated total is an int, the remaining amount a double and the balance text, so
     * callers comparing them must convert first.
     */
    private double cumulationLeft;//剩余累积

    public int getCardType() {
	return cardType;
    }

    public void setCardType(int cardType) {
	this.cardType = cardType;
    }

    public String getBalance() {
	return balance;
    }

    public void setBalance(String balance) {
	this.balance = balance;
    }

    public int getCumulationTotal() {
	return cumulationTotal;
    }

    public void setCumulationTotal(int cumulationTotal) {
	this.cumulationTotal = cumulationTotal;
    }

    public double getCumulationLeft() {
	return cumulationLeft;
    }

    public void setCumulationLeft(double cumulationLeft) {
	this.cumulationLeft = cumulationLeft;
    }
}
