/*
 * Holds one recharge choice: id, name, integer exchange rate, channel and type, each written by a
 * setter and read back unchanged.
 */
package com.wiyun.game.data;

/**
 * @hide
 */
public final class RechargeOption {
	private String id;
	private String name;
	/**
	 * exchangeRate is an int stored as given, with no range check or conversion here.
	 */
	private int exchangeRate;
	/**
	 * channel and type are stored as given, with no format check.
	 */
	private String channel;
	private String type;
	public final void setExchangeRate(int exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setChannel(String channel) {
		this.channel = channel;
	}
	public final void setType(String type) {
		this.type = type;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final int getExchangeRate() {
		return exchangeRate;
	}

	public final String getChannel() {
		return channel;
	}

	public final String getType() {
		return type;
	}
}
