/*
 * Holds one settings row as plain state set and read through matching getters and setters, with no
 * checks on the values. The title and info text start empty, and the switch, on-state,
 * cannot-select and default-path flags start false. clickType starts at -1 and titleId starts at
 * 0.
 */
package com.ixvovo.application.bean;

/**
 * 设置项的实体Bean
 *
 */
public class WSBean {

	private String mWSTitle = "";
	private String mWSInfo = "";
	private boolean isHasOnOff = false;
	private boolean isOn = false;
	private boolean isCanNotSelect = false;
	/**
	 * Stays at -1 until setClickType gives the row a click type.
	 */
	private int clickType = -1;
	private boolean isShowDefultPath = false;
	/**
	 * Unlike the other fields it has no initialiser, so it starts at 0.
	 */
	private int titleId;
	
	public String getWSTitle() {
		return mWSTitle;
	}
	
	public void setWSTitle(String mWSTitle) {
		this.mWSTitle = mWSTitle;
	}

	public String getWSInfo() {
		return mWSInfo;
	}
	
	public void setWSInfo(String mWSInfo) {
		this.mWSInfo = mWSInfo;
	}
	
	public boolean isHasOnOff() {
		return isHasOnOff;
	}
	
	public void setHasOnOff(boolean isHasOnOff) {
		this.isHasOnOff = isHasOnOff;
	}
	
	public boolean isCanNotSelect() {
		return isCanNotSelect;
	}

	public void setCanNotSelect(boolean isCanNotSelect) {
		this.isCanNotSelect = isCanNotSelect;
	}

	public boolean isOn() {
		return isOn;
	}
	
	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public boolean isShowDefultPath() {
		return isShowDefultPath;
	}

	public void setShowDefultPath(boolean isShowDefultPath) {
		this.isShowDefultPath = isShowDefultPath;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

}
