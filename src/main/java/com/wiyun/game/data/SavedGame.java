package com.wiyun.game.data;

/**
 * SavedGame history.
 */
public final class SavedGame {
	/**
	 * Plain holder for one history entry; the strings are null and amount is zero until set.
	 */
	private String orderId;
	/**
	 * amount is a long taken as given by the setter; its unit is not fixed here.
	 */
	private long amount;
	private String productName;
	private String channel;
	private String statusText;
	private String remark;
	public final String getOrderId() {
		return orderId;
	}
	public final void setAmount(long amount) {
		this.amount = amount;
	}
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public final long getAmount() {
		return amount;
	}
	public final void setProductName(String productName) {
		this.productName = productName;
	}
	public final String getProductName() {
		return productName;
	}
	public final void setChannel(String channel) {
		this.channel = channel;
	}
	public final String getChannel() {
		return channel;
	}
	public final void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public final String getStatusText() {
		return statusText;
	}
	public final void setRemark(String remark) {
		this.remark = remark;
	}
	public final String getRemark() {
		return remark;
	}

	public final String getName() {
		return channel;
	}

	public final long getTime() {
		return amount;
	}

	public final String getDescription() {
		return productName;
	}

	public final String getScreenshot() {
		return statusText;
	}
}
