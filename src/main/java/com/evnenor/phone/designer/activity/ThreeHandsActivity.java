/*
 * Base class for province, city and district pickers. initProvinceDatas streams
 * assets/province_data.xml with a pull parser and fills a province array plus three lookup maps:
 * province to cities, city to districts, and district to zipcode. Subclasses call it before
 * reading these fields, then look up the maps by the current names. After a successful parse, the
 * four mCurrent fields point at the first province, its first city, that city's first district and
 * that district's zipcode.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区三级联动的基类：数据来自 assets/province_data.xml
 * （province name / city name / district name, zipcode）
 */
public abstract class ThreeHandsActivity extends Activity {

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** 省 -> 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 市 -> 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 区 -> 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * Stays null until initProvinceDatas has read at least one province.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	/**
	 * 解析省市区数据，并把第一个省、市、区设为当前值
	 */
	protected void initProvinceDatas() {
		List<String> provinces = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		List<String> districts = new ArrayList<String>();
		String province = null;
		String city = null;
		// The maps are cleared so that a second call rebuilds the data instead of merging into the
		// old maps.
		mCitisDatasMap.clear();
		mDistrictDatasMap.clear();
		mZipcodeDatasMap.clear();
		try {
			InputStream in = getAssets().open("province_data.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("province".equals(tag)) {
						province = parser.getAttributeValue(null, "name");
						provinces.add(province);
						// A fresh list for each province, so each province's array holds only its
						// own cities. The same applies to districts for each city below.
						cities = new ArrayList<String>();
					} else if ("city".equals(tag)) {
						city = parser.getAttributeValue(null, "name");
						cities.add(city);
						districts = new ArrayList<String>();
					} else if ("district".equals(tag)) {
						String district = parser.getAttributeValue(null, "name");
						districts.add(district);
						mZipcodeDatasMap.put(district, parser.getAttributeValue(null, "zipcode"));
					}
				} else if (event == XmlPullParser.END_TAG) {
					// Arrays are stored on the END_TAG, because only then have all children been
					// collected. For example, a city with two district tags maps to a two-element
					// array when its closing tag is reached.
					if ("city".equals(tag)) {
						mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
					} else if ("province".equals(tag)) {
						mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
					}
				}
				event = parser.next();
			}
			in.close();
		} catch (Exception e) {
			// On a parse or I/O failure, whatever was collected before the error is kept.
			e.printStackTrace();
		}
		mProvinceDatas = provinces.toArray(new String[provinces.size()]);
		// The current names are set only when at least one province was parsed.
		if (mProvinceDatas.length > 0) {
			mCurrentProviceName = mProvinceDatas[0];
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}
}
