package com.ixvovo.application.bean;

/**
 * One row of a settings choice list (language, frame rate, image format): the text shown, the
 * value it stands for, and whether it is the current choice.
 */
public class WSChooseBean {

	private String mWSChTitle = "";
	private String mWSChInfo = "";
	private boolean isChSelect = false;

	public String getWSChTitle() {
		return mWSChTitle;
	}

	public void setWSChTitle(String mWSChTitle) {
		this.mWSChTitle = mWSChTitle;
	}

	public String getWSChInfo() {
		return mWSChInfo;
	}

	public void setWSChInfo(String mWSChInfo) {
		this.mWSChInfo = mWSChInfo;
	}

	public boolean isChSelect() {
		return isChSelect;
	}

	public void setChSelect(boolean isChSelect) {
		this.isChSelect = isChSelect;
	}
}
