/*
 * Picks one splash entry at random, weighted by each entry's ratio. addSplashEntry adds each ratio
 * to one of two totals: one for entries whose date period covers today, one for entries missing a
 * start or end date. getSplash draws from the today pool if any entry covered today when it was
 * added, and otherwise from the undated pool. It then walks the list in insertion order, summing
 * ratios until the total reaches the draw.
 */
package com.aldadex.general.splashScreen;

import com.aldadex.general.helper.LogHelper;

import java.util.ArrayList;
import java.util.Random;

public class SplashConfig {
	
	private String TAG = "SplashConfig";
	
	ArrayList<SplashEntry> splashEntries = new ArrayList<SplashEntry>();
	
	int maxRand = 1;
	int maxRandToday = 0;
	boolean containsTodaysDate;
	
	
	public void addSplashEntry(SplashEntry se){
		LogHelper.debug(TAG, "addSplashEntry(): "+ se.getFilename() + ", ratio: " + se.getRatio());
		this.splashEntries.add(se);
		// Once any entry covers today, this flag stays true for every later add.
		containsTodaysDate = containsTodaysDate ? containsTodaysDate : se.getContainsTodaysDate();
		LogHelper.debug(TAG, "addSplashEntry: "+ this.containsTodaysDate);
		
		if(se.getContainsTodaysDate()){
			this.maxRandToday += se.getRatio();
		}else if(se.getDatePeriodStart()==null||se.getDatePeriodEnd()==null){
			this.maxRand += se.getRatio();
		}
	}
	
	public SplashEntry getSplash(){
		Random r = new Random();
		// Today-pool ratios 2 and 3 give maxRandToday 5 and a draw from 1 to 5. Entries with both
		// dates set that do not cover today are in neither pool.
		int randInt = containsTodaysDate ? r.nextInt(this.maxRandToday) + 1 : r.nextInt(this.maxRand);
		LogHelper.debug(TAG, "splash randInt: "+ randInt + ", maxRand: " + this.maxRand + ", maxRandToday: " + this.maxRandToday);
		
		int tot = 0;
		for(SplashEntry se : this.splashEntries){
			LogHelper.debug(TAG, "se: "+ se.getFilename() + ", ratio: " + se.getRatio() + ", tot: " + tot);
			if (	(containsTodaysDate && se.getContainsTodaysDate())
				|| (!containsTodaysDate && (se.getDatePeriodStart()==null||se.getDatePeriodEnd()==null))){
					LogHelper.debug(TAG, "Splash date start: " + se.getDatePeriodStart() + ", end: " + se.getDatePeriodEnd());
					tot += se.getRatio();
					LogHelper.debug(TAG, "randInt <= tot: "+ randInt + " <= " + tot +": "+ (randInt <= tot) + ", maxRand: " + this.maxRand + ", maxRandToday: " + this.maxRandToday);
					if(randInt <= tot){
						LogHelper.debug(TAG, "return splash: "+ se);
						return se;
					}
			}			
		}
		
		LogHelper.debug(TAG, "return splash: "+ null);
		return null;
	}

}
