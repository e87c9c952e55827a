/*
 * Question bean shown inside a video; JsonBeanParser fills its public fields, then parseJsonData
 * turns the JSON options array into one string map per option.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTest extends BaseGearBean {

	/**
	 * 视频插题类
	 */
	private static final long serialVersionUID = 6978815009946354540L;

	public String questionType;//0：单选题 1：多选题
	public int resourceId;//视频id
	public int startTime;
	public int endTime;
	public String description;
	
	public ArrayList<Map<String, String>> options;//答案字段
	
	public String validationUrl;//作业上报地址
	public String errorReportUrl;//答案提交上报地址
	public String memberinfo;//用户使用的课程Clazz信息
	
	public boolean answered;//标记该插题已回答

	

	@Override
	public void parseJsonData() {
		// Rebuilt on every call, so a missing or empty options array leaves an empty list, not
		// null.
		options = new ArrayList<Map<String,String>>();
				
		JSONArray optionsArray = getJsonData().optJSONArray("options");
		if(optionsArray!=null&&optionsArray.length()>0){
			for(int i=0;i<optionsArray.length();i++){
				Map<String, String> map = new HashMap<String, String>();
				JSONObject item_options = optionsArray.optJSONObject(i);
				String option_name = item_options.optString("name");
				String option_text = item_options.optString("description");
				// answer becomes "right" only when isRight is true; a missing isRight reads as
				// false and gives "wrong".
				String option_answer = "wrong";
				if(item_options.optBoolean("isRight"))
					option_answer = "right";
				map.put("name", option_name);
				map.put("description", option_text);
				map.put("answer", option_answer);//选项正确性
				// Copies the question-level questionType into every option map; under
				// JsonBeanParser that field is already filled before this hook runs.
				map.put("questionType", questionType);//题目类型
				options.add(map);
			}
		}

	}

}
