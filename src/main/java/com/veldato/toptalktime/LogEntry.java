/*
 * Holds the totals for one name and number; compareActivity supplies the ranking order and the add
 * methods grow the totals in place.
 */
package com.veldato.toptalktime;

import java.util.ArrayList;

/**
 * One aggregated row: summed duration plus the row id of each call, SMS and MMS. The lists are
 * kept as passed, so the add methods change the caller's lists.
 */
public class LogEntry {

	private String name;
	private String number;
	private int duration;
	private String contactId;
	/**
	 * Raw lists of boxed ids; each count is a list size, so an id added twice is counted twice.
	 */
	private ArrayList callIds;
	private ArrayList smsIds;
	private ArrayList mmsIds;

	public LogEntry(String name, String number, int duration, String contactId, ArrayList callIds, ArrayList smsIds, ArrayList mmsIds) {
		this.name = name;
		this.number = number;
		this.duration = duration;
		this.contactId = contactId;
		this.callIds = callIds;
		this.smsIds = smsIds;
		this.mmsIds = mmsIds;
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public int getCallCount() {
		return this.callIds.size();
	}
	
	public int getSmsCount() {
		return this.smsIds.size();
	}
	
	public int getMmsCount() {
		return this.mmsIds.size();
	}

	/**
	 * Busier entries come first because it returns another minus this. Ties fall through to call
	 * count, then SMS count, then MMS count. Example: this has 120 s and another has 300 s, giving
	 * 300 - 120 = 180 > 0, so this sorts after another.
	 */
	public int compareActivity(LogEntry another) {
		int result;
		result = another.getDuration()-this.getDuration();
		if ( result == 0 ) {
			result = another.getCallCount()-this.getCallCount();
		}
		if ( result == 0 ) {
			result = another.getSmsCount()-this.getSmsCount();
		}
		if ( result == 0 ) {
			result = another.getMmsCount()-this.getMmsCount();
		}
		return result;
	}

	public String getName() {
		return this.name;
	}

	public void addDuration(int duration) {
		this.duration += duration;
	}

	public void addCallId(long callId) {
		// The long is autoboxed to Long before it is stored.
		this.callIds.add(callId);
	}

	public String getNumber() {
		return this.number;
	}

	public void addSmsId(long smsId) {
		this.smsIds.add(smsId);
	}

	public void addMmsId(long mmsId) {
		this.mmsIds.add(mmsId);
	}
	
	public String getContactId() {
		return this.contactId;
	}

	public ArrayList getCallIds() {
		return this.callIds;
	}

	public ArrayList getSmsIds() {
		return this.smsIds;
	}

	public ArrayList getMmsIds() {
		return this.mmsIds;
	}

}
