/*
 * Response holder with a status and a list of CityData, which declares no fields.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class CityBean {
	public int status;
	public List<CityData> data;
	public class CityData
	{
		
	}
}
