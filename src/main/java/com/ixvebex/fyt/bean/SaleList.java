/*
 * Serializable record of one unit in a sales-control list: building and room identifiers, a
 * house-model id, area, unit and total prices, two discount and commission groups, and picture and
 * use strings. Each field has a plain getter and setter that stores the value as given. No setter
 * derives one field from another, so related values such as area, price and total must each be set
 * by the caller.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 销控Javabean
 */
public class SaleList implements Serializable{
	
	/**
	 * Fixed at 1L so serialized instances stay readable across builds; changing it makes older
	 * serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until set.
	 */
	private int saleId;            //销控ID
	
	private String buildingNumber; //楼栋号
	
	private String houseNumber;    //房间号
	
	private int houseModelId;      //户型ID
	
	/**
	 * Stored as float, so areas such as 89.37 may not round-trip exactly to their decimal form.
	 */
	private float houseArea;      //房间面积
	
	/**
	 * Whole-number unit price; unlike the area and total it cannot hold a fractional part.
	 */
	private int price;             //单价
	
	/**
	 * Not computed from area and price; setting houseArea or price leaves this value unchanged, so
	 * callers must keep the three in step themselves.
	 */
	private float totalPrice;     //总价
	
	/**
	 * Discount and commission values mix float and int types, so a commission amount stored here
	 * drops any fraction while its total keeps one.
	 */
	private float fccsDiscount;   //房乐佣折数
	
	private int fccsPrice;         //房乐佣佣金
	
	private float fccsTotalPrice; //房乐佣佣金总额
	
	private float companyDiscount;   //公司折数
	
	private int companyPrice;         //公司佣金
	
	private float companyTotalPrice; //公司佣金总额
	
	/**
	 * Held as text rather than a number, so it can carry any string and is never parsed here.
	 */
	private String houseFrame;       //总户数
	
	/**
	 * Picture fields hold plain strings and are never loaded or checked by this class.
	 */
	private String pic;          //底层户型图
	
	private String smallPic;     //标记户型图
	
	private String houseUse;        //房间用途

	public int getSaleId() {
		return saleId;
	}

	public void setSaleId(int saleId) {
		this.saleId = saleId;
	}

	public String getBuildingNumber() {
		return buildingNumber;
	}

	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public int getHouseModelId() {
		return houseModelId;
	}

	public void setHouseModelId(int houseModelId) {
		this.houseModelId = houseModelId;
	}

	public float getHouseArea() {
		return houseArea;
	}

	public void setHouseArea(float houseArea) {
		this.houseArea = houseArea;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public float getFccsDiscount() {
		return fccsDiscount;
	}

	public void setFccsDiscount(float fccsDiscount) {
		this.fccsDiscount = fccsDiscount;
	}

	public int getFccsPrice() {
		return fccsPrice;
	}

	public void setFccsPrice(int fccsPrice) {
		this.fccsPrice = fccsPrice;
	}

	public float getFccsTotalPrice() {
		return fccsTotalPrice;
	}

	public void setFccsTotalPrice(float fccsTotalPrice) {
		this.fccsTotalPrice = fccsTotalPrice;
	}

	public float getCompanyDiscount() {
		return companyDiscount;
	}

	public void setCompanyDiscount(float companyDiscount) {
		this.companyDiscount = companyDiscount;
	}

	public int getCompanyPrice() {
		return companyPrice;
	}

	public void setCompanyPrice(int companyPrice) {
		this.companyPrice = companyPrice;
	}

	public float getCompanyTotalPrice() {
		return companyTotalPrice;
	}

	public void setCompanyTotalPrice(float companyTotalPrice) {
		this.companyTotalPrice = companyTotalPrice;
	}

	public String getHouseFrame() {
		return houseFrame;
	}

	public void setHouseFrame(String houseFrame) {
		this.houseFrame = houseFrame;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getHouseUse() {
		return houseUse;
	}

	public void setHouseUse(String houseUse) {
		this.houseUse = houseUse;
	}

}
