/*
 * Holds a self-test made of a video with keywords, two four-option questions with their correct
 * entries, and ids tying it to a project, session and presenter. It also holds a timed window and
 * rating figures. The dictionary constructor reads the id, text and points values through the
 * inherited helpers and parses starts and ends itself. toDictionary writes back a narrower set of
 * fields. The view count, rating count and two grades are filled only through setters, and
 * getDateSpan needs both times set.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CMESelfTest extends PlistObject implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int id, sessionId, presenterId, projectId, youtubeViews, nbrOfRatings;
	private String title, learning, video, keyword1, keyword2, keyword3, question1, qA, qB, qC, qD, correct1, question2, q2A, q2B, q2C, q2D, correct2;
	/**
	 * Unlike the day-only dates in CMEProject, these carry a time of day.
	 */
	private Timestamp starts, ends;
	/**
	 * points comes from the dictionary as a double; grade1 and grade2 are set only through their
	 * setters.
	 */
	private double points, grade1, grade2;
	
	/**
	 * Only the three keywords start as empty strings here; every other text field starts null.
	 */
	public CMESelfTest(){
		keyword1 = "";
		keyword2 = "";
		keyword3 = "";
	}
	
	/**
	 * Keys match the field names exactly, and toDictionary uses the same names. The exceptions are
	 * learning and points, which are read here but never written back.
	 */
	public CMESelfTest(NSDictionary dic){
		setId(getIntegerFromDic("id", dic));
		setProjectId(getIntegerFromDic("projectId", dic));
		setSessionId(getIntegerFromDic("sessionId", dic));
		setPresenterId(getIntegerFromDic("presenterId", dic));
		setTitle(getStringFromDic("title", dic));
		setLearning(getStringFromDic("learning", dic));
		setVideo(getStringFromDic("video", dic));
		setPoints(getDoubleFromDic("points", dic));
		setKeyword1(getStringFromDic("keyword1", dic));
		setKeyword2(getStringFromDic("keyword2", dic));
		setKeyword3(getStringFromDic("keyword3", dic));
		setQuestion1(getStringFromDic("question1", dic));
		setQA(getStringFromDic("qA", dic));
		setQB(getStringFromDic("qB", dic));
		setQC(getStringFromDic("qC", dic));
		setQD(getStringFromDic("qD", dic));
		setCorrect1(getStringFromDic("correct1", dic));
		setQuestion2(getStringFromDic("question2", dic));
		setQ2A(getStringFromDic("q2A", dic));
		setQ2B(getStringFromDic("q2B", dic));
		setQ2C(getStringFromDic("q2C", dic));
		setQ2D(getStringFromDic("q2D", dic));
		setCorrect2(getStringFromDic("correct2", dic));
		

		// Start and end are parsed to the minute in the default time zone. A missing key leaves
		// the field null, and a value that fails to parse prints a stack trace and also leaves it
		// null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(dic.containsKey("starts")){
			try {
				this.starts = new Timestamp((format.parse(dic.objectForKey("starts").toString())).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(dic.containsKey("ends")){
			try {
				this.ends = new Timestamp((format.parse(dic.objectForKey("ends").toString())).getTime());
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
	
	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getPresenterId() {
		return presenterId;
	}

	public void setPresenterId(int presenterId) {
		this.presenterId = presenterId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Timestamp getStarts() {
		return starts;
	}

	public void setStarts(Timestamp starts) {
		this.starts = starts;
	}

	public Timestamp getEnds() {
		return ends;
	}

	public void setEnds(Timestamp ends) {
		this.ends = ends;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getKeyword1() {
		return keyword1;
	}

	public void setKeyword1(String keyword1) {
		this.keyword1 = keyword1;
	}

	public String getKeyword2() {
		return keyword2;
	}

	public void setKeyword2(String keyword2) {
		this.keyword2 = keyword2;
	}

	public String getKeyword3() {
		return keyword3;
	}

	public void setKeyword3(String keyword3) {
		this.keyword3 = keyword3;
	}

	public String getQuestion1() {
		return question1;
	}

	public void setQuestion1(String question1) {
		this.question1 = question1;
	}

	public String getQA() {
		return qA;
	}

	public void setQA(String qA) {
		this.qA = qA;
	}

	public String getQB() {
		return qB;
	}

	public void setQB(String qB) {
		this.qB = qB;
	}

	public String getQC() {
		return qC;
	}

	public void setQC(String qC) {
		this.qC = qC;
	}

	public String getQD() {
		return qD;
	}

	public void setQD(String qD) {
		this.qD = qD;
	}

	public String getCorrect1() {
		return correct1;
	}

	public void setCorrect1(String correct1) {
		this.correct1 = correct1;
	}

	public String getQuestion2() {
		return question2;
	}

	public void setQuestion2(String question2) {
		this.question2 = question2;
	}

	public String getQ2A() {
		return q2A;
	}

	/**
	 * The parameter is lower-case q2a, a different name from the field q2A, so the plain
	 * assignment targets the field without needing this.
	 */
	public void setQ2A(String q2a) {
		q2A = q2a;
	}

	public String getQ2B() {
		return q2B;
	}

	public void setQ2B(String q2b) {
		q2B = q2b;
	}

	public String getQ2C() {
		return q2C;
	}

	public void setQ2C(String q2c) {
		q2C = q2c;
	}

	public String getQ2D() {
		return q2D;
	}

	public void setQ2D(String q2d) {
		q2D = q2d;
	}

	public String getCorrect2() {
		return correct2;
	}

	public void setCorrect2(String correct2) {
		this.correct2 = correct2;
	}
	
	public String getLearning() {
		return learning;
	}

	public void setLearning(String learning) {
		this.learning = learning;
	}

	public int getYoutubeViews() {
		return youtubeViews;
	}

	public void setYoutubeViews(int youtubeViews) {
		this.youtubeViews = youtubeViews;
	}

	public int getNbrOfRatings() {
		return nbrOfRatings;
	}

	public void setNbrOfRatings(int nbrOfRatings) {
		this.nbrOfRatings = nbrOfRatings;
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
	 * Formats both times and then only the start's date: a window from 09:00 to 10:30 gives "09:00
	 * - 10:30, " followed by the start day. An end on a later day is therefore not shown, and both
	 * times must be non-null.
	 */
	public String getDateSpan(){
		SimpleDateFormat hmm = new SimpleDateFormat("HH:mm");
		SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy");
		
		return hmm.format(starts)+" - "+hmm.format(ends)+", "+day.format(starts);
	}
	
	/**
	 * id, projectId and presenterId are always written, even when zero. sessionId goes through the
	 * int form of addToDictionary and each text field through the string form. learning, points,
	 * both times and the rating figures are never written.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("id", this.id);
		dic.put("projectId", this.projectId);
		dic.put("presenterId", this.presenterId);
		
		if(addToDictionary(sessionId)) dic.put("sessionId", this.sessionId);
		if(addToDictionary(title)) dic.put("title", this.title);
		if(addToDictionary(video)) dic.put("video", this.video);
		if(addToDictionary(keyword1)) dic.put("keyword1", this.keyword1);
		if(addToDictionary(keyword2)) dic.put("keyword2", this.keyword2);
		if(addToDictionary(keyword3)) dic.put("keyword3", this.keyword3);
		if(addToDictionary(question1)) dic.put("question1", this.question1);
		if(addToDictionary(qA)) dic.put("qA", this.qA);
		if(addToDictionary(qB)) dic.put("qB", this.qB);
		if(addToDictionary(qC)) dic.put("qC", this.qC);
		if(addToDictionary(qD)) dic.put("qD", this.qD);
		if(addToDictionary(correct1)) dic.put("correct1", this.correct1);
		if(addToDictionary(question2)) dic.put("question2", this.question2);
		if(addToDictionary(q2A)) dic.put("q2A", this.q2A);
		if(addToDictionary(q2B)) dic.put("q2B", this.q2B);
		if(addToDictionary(q2C)) dic.put("q2C", this.q2C);
		if(addToDictionary(q2D)) dic.put("q2D", this.q2D);
		if(addToDictionary(correct2)) dic.put("correct2", this.correct2);
		
		return dic;
	}
}
