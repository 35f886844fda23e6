/*
 * Carries vote, view and grade figures for one self-test. It can be built directly from values or
 * from a dictionary with snake_case keys. It is written back with those same keys, so toDictionary
 * output can be read again by the dictionary constructor.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

public class CMEStatistics extends PlistObject{ 
	
	private int selfTestId, nbrOfVotes, youtubeViews;
	private double grade1, grade2;
	
	/**
	 * Arguments go id, votes, views, then the two grades; swapping the two int counts would still
	 * compile.
	 */
	public CMEStatistics(int id, int votes, int views, double g1, double g2){
		this.selfTestId = id;
		this.nbrOfVotes = votes;
		this.youtubeViews = views;
		this.grade1 = g1;
		this.grade2 = g2;
	}
	
	/**
	 * The dictionary key "id" fills selfTestId, not a separate statistics id.
	 */
	public CMEStatistics(NSDictionary dic){
		setSelfTestId(getIntegerFromDic("id", dic));
		setNbrOfVotes(getIntegerFromDic("nbr_of_votes", dic));
		setYoutubeViews(getIntegerFromDic("youtube_views", dic));
		setGrade1(getDoubleFromDic("grade_1", dic));
		setGrade2(getDoubleFromDic("grade_2", dic));
	}
	
	public int getSelfTestId() {
		return selfTestId;
	}

	public void setSelfTestId(int selfTestId) {
		this.selfTestId = selfTestId;
	}

	public int getNbrOfVotes() {
		return nbrOfVotes;
	}

	public void setNbrOfVotes(int nbrOfVotes) {
		this.nbrOfVotes = nbrOfVotes;
	}

	public int getYoutubeViews() {
		return youtubeViews;
	}

	public void setYoutubeViews(int youtubeViews) {
		this.youtubeViews = youtubeViews;
	}

	public double getGrade1() {
		return grade1;
	}

	public void setGrade1(double grade1) {
		this.grade1 = grade1;
	}

	public double getGrade2() {
		return grade2;
	}

	public void setGrade2(double grade2) {
		this.grade2 = grade2;
	}

	/**
	 * id and both grades are always written. The vote and view counts go in only when the
	 * inherited int check passes, so a reader may find those keys absent.
	 */
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("id", selfTestId);
		
		if(addToDictionary(nbrOfVotes)){
			dic.put("nbr_of_votes", nbrOfVotes);
		}
		if(addToDictionary(youtubeViews)){
			dic.put("youtube_views", youtubeViews);
		}
		dic.put("grade_1", grade1);
		dic.put("grade_2", grade2);
		
		return dic;
	}
}
