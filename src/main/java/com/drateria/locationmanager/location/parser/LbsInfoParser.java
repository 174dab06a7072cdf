/*
 * Turns the "info" object of a friend-location reply into a list of FrdLbsInfo records and passes
 * it, with the reply's total and index, to the caller's callback. The callback runs synchronously
 * on the calling thread before parseFrdLbsList returns.
 */
package com.drateria.locationmanager.location.parser;

import com.drateria.locationmanager.location.bean.FrdLbsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsInfoParser {

	public interface ParseCallback {
		public void onParsed(int total, int index,
				List<FrdLbsInfo> frdLbsInfoList);
	}

	/**
	 * 位置信息列表
	 * {"total":...,"index":...,"list":[{"desc":...,"longitude":...,
	 * "latitude":...,"altitude":...,"tm":...,"type":...}, ...]}
	 * 
	 * @param jsonObj
	 * @param callback
	 */
	public static void parseFrdLbsList(JSONObject jsonObj, ParseCallback callback)
			throws JSONException {
		// Every key is read with a get call, so if any field is missing or has the wrong type, a
		// JSONException is thrown before the callback runs. The callback never receives a partial
		// list.
		int totalPosNum = jsonObj.getInt("total");
		int currentIndex = jsonObj.getInt("index");
		JSONArray jsonArray = jsonObj.getJSONArray("list");

		List<FrdLbsInfo> frdLbsList = new ArrayList<FrdLbsInfo>();
		// An empty "list" array still calls the callback, with an empty list.
		for (int i = 0; i < jsonArray.length(); ++i) {
			String address = jsonArray.getJSONObject(i).getString("desc");
			double longitude = jsonArray.getJSONObject(i).getDouble(
					"longitude");
			double latitude = jsonArray.getJSONObject(i).getDouble("latitude");
			double altitude = jsonArray.getJSONObject(i).getDouble("altitude");
			long timeStamp = jsonArray.getJSONObject(i).getLong("tm");
			String type = jsonArray.getJSONObject(i).getString("type");

			// Arguments go in constructor order: address from "desc", then longitude before
			// latitude, altitude, "tm" and "type".
			FrdLbsInfo info = new FrdLbsInfo(address, longitude, latitude,
					altitude, timeStamp, type);
			frdLbsList.add(info);
		}
		
		callback.onParsed(totalPosNum, currentIndex, frdLbsList);
	}
}
