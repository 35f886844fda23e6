/*
 * Holds one project record that is read from and written to a property-list dictionary, with a
 * start day and an end day. The dictionary constructor fills the id and text fields through the
 * inherited lookup helpers and parses the two dates itself. toDictionary writes back only id,
 * title, client and belongsTo, so the dates do not travel through it. The date-formatting methods
 * need both dates set first, and identity rests on id alone.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CMEProject extends PlistObject implements Serializable{
	
	private int id;
	private String belongsTo, client, title;
	private Date starts, ends;
	
	public CMEProject(){}
	
	/**
	 * A missing "starts" or "ends" key leaves that date null. A value that fails to parse prints
	 * its stack trace and also leaves it null, so bad dates never stop construction.
	 */
	public CMEProject(NSDictionary dic){
		setTitle(getStringFromDic("title", dic));
		setBelongsTo(getStringFromDic("belongsTo", dic));
		setId(getIntegerFromDic("id", dic));
		setClient(getStringFromDic("client", dic));
		
		// Only the day is parsed, so each date lands at midnight in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if(dic.containsKey("starts")){
			try {
				this.starts = new Date((format.parse(dic.objectForKey("starts").toString())).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(dic.containsKey("ends")){
			try {
				this.ends = new Date((format.parse(dic.objectForKey("ends").toString())).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getBelongsTo() {
		return belongsTo;
	}
	
	public void setBelongsTo(String belongsTo) {
		this.belongsTo = belongsTo;
	}
	
	public String getClient() {
		return client;
	}
	
	public void setClient(String client) {
		this.client = client;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Date getStarts() {
		return starts;
	}
	
	public void setStarts(Date starts) {
		this.starts = starts;
	}
	
	public Date getEnds() {
		return ends;
	}
	
	public void setEnds(Date ends) {
		this.ends = ends;
	}
	
	public String getStartsStr(){
		return new SimpleDateFormat("yyyy-MM-dd").format(this.starts);
	}
	
	public String getEndsStr(){
		return new SimpleDateFormat("yyyy-MM-dd").format(this.ends);
	}
	
	/**
	 * Needs both starts and ends set. Within one month it prints the day range once with the
	 * month: days 5 and 7 give "5-7 " followed by the abbreviated month and year. Otherwise it
	 * joins both full yyyy-MM-dd dates with " - ".
	 */
	public String getDateSpan(){		
		SimpleDateFormat on = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat day = new SimpleDateFormat("d");
		SimpleDateFormat month = new SimpleDateFormat("MMM yyyy");
		SimpleDateFormat singleStr = new SimpleDateFormat("d MMM yyyy");
		
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		start.setTime(starts);
		end.setTime(ends);
		
		if(start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && start.get(Calendar.MONTH) == end.get(Calendar.MONTH)){
			// equals compares exact instants, so two different times on the same day give a range
			// such as "5-5" rather than a single date.
			if(starts.equals(ends)){
				return singleStr.format(starts);
			}
			return day.format(starts)+"-"+day.format(ends)+" "+month.format(starts);
		}else{
			if(starts.equals(ends)){
				return singleStr.format(starts);
			}
			return on.format(starts)+" - "+on.format(ends);
		}
	}
	
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("id", this.id);
		if(addToDictionary(title)) dic.put("title", this.title);
		if(addToDictionary(client)) dic.put("client", this.client);
		if(addToDictionary(belongsTo)) dic.put("belongsTo", this.belongsTo);
		
		return dic;
	}
	
	/**
	 * Hash and equality both use id only, so two projects with the same id count as one in sets
	 * and maps, even if their other fields differ.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof CMEProject)) return false;
		CMEProject s = (CMEProject)o;
		
		return (id == s.id);
	}

}
