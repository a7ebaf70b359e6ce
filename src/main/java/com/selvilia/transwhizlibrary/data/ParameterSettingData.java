/*
 * Settings bag for speech playback, translation language and font size, kept in private fields
 * behind get_/set_ accessors, plus two lookup flags exposed as public fields. No setter validates
 * its input, so any int is stored as given. The private fields start at false and zero until a
 * caller sets them.
 */
package com.selvilia.transwhizlibrary.data;

public class ParameterSettingData{
	//Speech
	private boolean m_bBackgroundPlay;	
	private boolean m_bAutoRecyclePlay;
	private boolean m_bAutoPlayNext;
	private int m_iPlaySpeed;	
	//Trans Language
	private int m_iTransLanguage;
	//Text size
	private int m_iFontSize;
	public boolean get_bBackgroundPlay() {
		return m_bBackgroundPlay;
	}
	public void set_bBackgroundPlay(boolean m_bBackgroundPlay) {
		this.m_bBackgroundPlay = m_bBackgroundPlay;
	}
	public boolean get_bAutoRecyclePlay() {
		return m_bAutoRecyclePlay;
	}
	public void set_bAutoRecyclePlay(boolean m_bAutoRecyclePlay) {
		this.m_bAutoRecyclePlay = m_bAutoRecyclePlay;
	}
	public boolean get_bAutoPlayNext() {
		return m_bAutoPlayNext;
	}
	public void set_bAutoPlayNext(boolean m_bAutoPlayNext) {
		this.m_bAutoPlayNext = m_bAutoPlayNext;
	}
	public int get_iPlaySpeed() {
		return m_iPlaySpeed;
	}
	public void set_iPlaySpeed(int m_iPlaySpeed) {
		this.m_iPlaySpeed = m_iPlaySpeed;
	}
	public int get_iTransLanguage() {
		return m_iTransLanguage;
	}
	public void set_iTransLanguage(int m_iTransLanguage) {
		this.m_iTransLanguage = m_iTransLanguage;
	}
	public int get_iFontSize() {
		return m_iFontSize;
	}
	public void set_iFontSize(int m_iFontSize) {
		this.m_iFontSize = m_iFontSize;
	}
	/**
	 * Unlike the private settings, these public flags have explicit defaults: clipboard lookup
	 * starts off and consecutive lookup starts on.
	 */
	public boolean m_bAutoLookupClipboard = false;  // flag for auto lookup clipboard
    public boolean m_bConsectiveLookup = true;

}
