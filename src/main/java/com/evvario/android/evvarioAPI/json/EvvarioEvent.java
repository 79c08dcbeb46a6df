/*
 * Holds one event as public fields, filled directly or by the constructors, each of which also
 * sets a random hex nonce.
 */
package com.evvario.android.evvarioAPI.json;

public class EvvarioEvent {
	public String n;
	public String nonce;
	public Long t;
	public String zoneId;
	public String campaignId;
	public String pipeId;

	public EvvarioEvent()
	{
		// The nonce is the hex form of a random double's raw bits; every other field stays null
		// here.
		this.nonce= Long.toHexString(Double.doubleToLongBits(Math.random()));
		this.nonce= Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	public EvvarioEvent(String event, Long time, String zoneID, String campaignID)
	{
		this.n = event;
		this.t = time;
		this.zoneId = zoneID;
		this.campaignId = campaignID;
		this.nonce= Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	/**
	 * Same as the four-argument form, plus pipeId.
	 */
	public EvvarioEvent(String event, Long time, String zoneID, String campaignID, String newPipeId)
	{
		this.n = event;
		this.t = time;
		this.zoneId = zoneID;
		this.campaignId = campaignID;
		this.pipeId = newPipeId;
		this.nonce= Long.toHexString(Double.doubleToLongBits(Math.random()));		
	}

	
}
