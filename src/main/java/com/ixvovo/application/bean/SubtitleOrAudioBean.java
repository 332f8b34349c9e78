package com.ixvovo.application.bean;

/**
 * One subtitle or audio track of the playing video: the player's track id and its name.
 */
public class SubtitleOrAudioBean {

	private String showContent = "";
	private int id;

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}

	public void setId(int id) {
		this.id = id;
	}
}
