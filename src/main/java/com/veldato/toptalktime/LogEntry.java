package com.veldato.toptalktime;

import java.util.ArrayList;

/**
 * One aggregated row: summed duration plus a timestamp for each call, SMS and MMS. The lists are
 * kept as passed, so the add methods change the caller's lists.
 */
public class LogEntry {

	private String name;
	private String number;
	private int duration;
	private String contactId;
	private ArrayList callTimes;
	private ArrayList smsTimes;
	private ArrayList mmsTimes;

	public LogEntry(String name, String number, int duration, String contactId, ArrayList callTimes, ArrayList smsTimes, ArrayList mmsTimes) {
		this.name = name;
		this.number = number;
		this.duration = duration;
		this.contactId = contactId;
		this.callTimes = callTimes;
		this.smsTimes = smsTimes;
		this.mmsTimes = mmsTimes;
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	public int getCallCount() {
		return this.callTimes.size();
	}
	
	public int getSmsCount() {
		return this.smsTimes.size();
	}
	
	public int getMmsCount() {
		return this.mmsTimes.size();
	}

	/**
	 * Orders the most active entry first: larger duration, then more calls, SMS and MMS. With
	 * durations 120 for this entry and 300 for another, the result is 180, so this entry sorts
	 * later.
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

	/**
	 * The total accumulates and formatDuration reads it as seconds.
	 */
	public void addDuration(int duration) {
		this.duration += duration;
	}

	public void addCallTime(long callTime) {
		this.callTimes.add(callTime);
	}

	public String getNumber() {
		return this.number;
	}

	public void addSmsTime(long smsTime) {
		this.smsTimes.add(smsTime);
	}

	public void addMmsTime(long mmsTime) {
		this.mmsTimes.add(mmsTime);
	}
	
	public String getContactId() {
		return this.contactId;
	}

	public ArrayList getCallTimes() {
		return this.callTimes;
	}

	public ArrayList getSmsTimes() {
		return this.smsTimes;
	}

	public ArrayList getMmsTimes() {
		return this.mmsTimes;
	}

}
