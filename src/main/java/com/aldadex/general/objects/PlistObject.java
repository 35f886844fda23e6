/*
 * Helper methods for subclasses that convert between plist values and Java values. The
 * addToDictionary overloads decide whether a value is worth writing, treating null or empty
 * strings, false and -1 as absent. The get*FromDic readers fetch a key from an NSDictionary and
 * use a default when the key is missing: "" for strings, -1 for whole numbers, false for booleans,
 * 0.0 for doubles, null for objects and an empty list for arrays.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Date;

public abstract class PlistObject
{

	protected boolean addToDictionary(boolean importantBoolean)
	{
		return importantBoolean;
	}

	protected boolean addToDictionary(String importantString)
	{
		return importantString != null && importantString.length() != 0;
	}

	protected boolean addToDictionary(String[] importantStringArray)
	{
		// Needs an array of at least two non-null strings; only the first two elements are
		// checked.
		return importantStringArray[0].length() != 0 && importantStringArray[1].length() != 0;
	}

	protected boolean addToDictionary(int importanInt)
	{
		return importanInt != -1;
	}

	protected boolean addToDictionary(long importantLong)
	{
		return importantLong != -1;
	}

	protected boolean addToDictionary(LongShortCombo importantString)
	{
		return importantString != null && addToDictionary(importantString.getLongStr()) && addToDictionary(importantString.getShortStr());
	}

	protected String getStringFromDic(String key, NSDictionary dic)
	{
		// Any stored type is turned into text with toString, so a number comes back as its digits.
		if (dic != null && dic.objectForKey(key) != null)
			return dic.objectForKey(key).toString();
		else
			return "";
	}

	protected String getStringFromDic(String key, NSDictionary dic, String defaultValue)
	{
		if (dic != null && dic.objectForKey(key) != null)
			return dic.objectForKey(key).toString();
		else
			return defaultValue;
	}

	protected boolean getBooleanFromDic(String key, NSDictionary dic)
	{
		// Unlike the two string readers, this method and most readers below assume a non-null dic
		// and cast the value, so a value of any other type raises ClassCastException.
		if (dic.objectForKey(key) != null)
			return ((NSNumber) dic.objectForKey(key)).boolValue();
		else
			return false;
	}

	protected boolean getBooleanFromDicWithTrueAsDefault(String key, NSDictionary dic)
	{
		if (dic == null || dic.objectForKey(key) == null)
			return true;
		else
			return ((NSNumber) dic.objectForKey(key)).boolValue();
	}

	protected int getIntegerFromDic(String key, NSDictionary dic)
	{
		// An NSNumber is narrowed with intValue; any other type is parsed from its text, so "17"
		// gives 17 and "abc" gives -1, the same result as a missing key.
		NSObject idObject = dic.objectForKey(key);
		if (idObject != null)
		{
			if (idObject instanceof NSNumber)
				return ((NSNumber) idObject).intValue();

			try
			{
				return Integer.parseInt(idObject.toString());
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	protected long getLongFromDic(String key, NSDictionary dic)
	{
		NSObject idObject = dic.objectForKey(key);
		if (idObject != null)
		{
			if (idObject instanceof NSNumber)
				return ((NSNumber) idObject).longValue();

			try
			{
				return Long.parseLong(idObject.toString());
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

	protected long getLongFromDic(String key, long defaultValue, NSDictionary dic)
	{
		long toRet = getLongFromDic(key, dic);

		// Any -1 from the plain reader becomes defaultValue, whether it came from a missing key,
		// unparsable text or a stored -1.
		if (toRet == -1)
		{
			toRet = defaultValue;
		}

		return toRet;
	}

	protected double getDoubleFromDic(String key, NSDictionary dic)
	{
		if (dic.objectForKey(key) != null)
			return ((NSNumber) dic.objectForKey(key)).doubleValue();
		else
			return 0.0;
	}

	protected double getDoubleFromDic(String key, NSDictionary dic, double defaultValue)
	{
		if (dic != null && dic.objectForKey(key) != null)
			return ((NSNumber) dic.objectForKey(key)).doubleValue();
		else
			return defaultValue;
	}

	protected NSNumber getNumberFromDic(String key, NSDictionary dic)
	{
		if (dic != null && dic.objectForKey(key) != null)
			return ((NSNumber) dic.objectForKey(key));
		else
			return null;
	}

	protected Date getDateFromDic(String key, NSDictionary dic)
	{
		if (dic.objectForKey(key) != null)
			return ((NSDate) dic.objectForKey(key)).getDate();
		else
			return null;
	}

	protected LongShortCombo getLongShortFromDic(String key, NSDictionary dic)
	{
		// An entry that is present must be a dictionary holding both "longStr" and "shortStr".
		NSDictionary nsDic = ((NSDictionary) dic.objectForKey(key));
		if (nsDic != null)
			return new LongShortCombo(nsDic.objectForKey("longStr").toString(), nsDic.objectForKey("shortStr").toString());
		else
			return null;
	}

	protected ArrayList<LongShortCombo> getLongShortsFromArray(String key, NSDictionary dic)
	{
		NSArray arr = ((NSArray) dic.objectForKey(key));
		ArrayList<LongShortCombo> toRet = new ArrayList<LongShortCombo>();
		// A missing key gives an empty list, never null; each element must be a dictionary with
		// both "longStr" and "shortStr".
		if (arr != null)
		{
			for (int i = 0; i < arr.count(); i++)
			{
				NSDictionary nsDic = (NSDictionary) arr.objectAtIndex(i);
				toRet.add(new LongShortCombo(nsDic.objectForKey("longStr").toString(), nsDic.objectForKey("shortStr").toString()));
			}
		}
		return toRet;
	}

	protected ArrayList<String> getStringsFromArray(String key, NSDictionary dic)
	{
		NSArray arr = ((NSArray) dic.objectForKey(key));
		ArrayList<String> toRet = new ArrayList<>();
		if (arr != null)
		{
			for (int i = 0; i < arr.count(); i++)
				toRet.add(((NSString) arr.objectAtIndex(i)).toString());
		}
		return toRet;
	}

	protected ArrayList<Category> getCategoriesFromArray(String key, NSDictionary dic)
	{
		NSArray arr = ((NSArray) dic.objectForKey(key));
		ArrayList<Category> toRet = new ArrayList<>();
		if (arr != null)
		{
			for (int i = 0; i < arr.count(); i++)
			{
				NSDictionary nsDic = (NSDictionary) arr.objectAtIndex(i);
				// Each element must be an NSDictionary, which is passed whole to the Category
				// constructor.
				toRet.add(new Category(nsDic));
			}
		}
		return toRet;
	}

}
