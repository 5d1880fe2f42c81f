/*
 * An order line whose values are set only through the constructor, since no setters exist. It
 * holds product id, picture, name, colour and length (each as a name plus an id), the price as a
 * string, the quantity and the stock. Because it is Serializable, it can travel in an Intent or
 * Bundle between screens.
 */
package com.evnenor.phone.designer.domain;

import java.io.Serializable;

/**
 * One product line of an order to place, passed from the cart to the order screen.
 */
public class ShangPinDetailBean implements Serializable {
	/**
	 * A fixed version id keeps a serialized line readable after a rebuild, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String spID;
	private String spPic;
	private String spName;
	private String spColor;
	private int spColorID;
	private int spLengthID;
	private String spPrice;
	private int spNumber;
	private String spLength;
	private int spStorage;

	public ShangPinDetailBean(String spID, String spPic, String spName, String spColor,
			int spColorID, int spLengthID, String spPrice, int spNumber, String spLength,
			int spStorage) {
		this.spID = spID;
		this.spPic = spPic;
		this.spName = spName;
		this.spColor = spColor;
		this.spColorID = spColorID;
		this.spLengthID = spLengthID;
		this.spPrice = spPrice;
		this.spNumber = spNumber;
		this.spLength = spLength;
		this.spStorage = spStorage;
	}

	public String getSpID() {
		return spID;
	}

	public String getSpPic() {
		return spPic;
	}

	public String getSpName() {
		return spName;
	}

	public String getSpColor() {
		return spColor;
	}

	public int getSpColorID() {
		return spColorID;
	}

	public int getSpLengthID() {
		return spLengthID;
	}

	public String getSpPrice() {
		return spPrice;
	}

	public int getSpNumber() {
		return spNumber;
	}
}
