/*
 * Serializable exam model: a list of TestItem questions plus status and result fields, each
 * question holding its options and the option names the person picked.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Test implements Serializable {

	/**
	 * 考试模型
	 */
	public List<TestItem> list = new ArrayList<TestItem>();
	public TestStatus status;
	public String passScore;
	public String questionCount;
	public String passCount;
	public String personRank;
	public boolean isPass;
	public String rightCount;
	public String studentCount;

	public static enum TestStatus {
		TestStatusBegin("开始"), TestStatusSubmit("提交");

		private String _value;

		TestStatus(String s) {
			_value = s;
		}

		/**
		 * Maps a display string back to its constant by exact match; unknown text or null gives
		 * null, since equals against null is false.
		 */
		public static TestStatus newInstance(String v) {
			for (TestStatus s : TestStatus.values()) {
				if (s._value.equals(v)) {
					return s;
				}
			}
			return null;
		}
	}

	public static class TestItem implements Serializable {
	 
		/**
		 * 考试题目模型
		 */
		public String id;
		public TestItemType type;
		public String name;
		public int indexOrder;
		public String description;
		public ArrayList<OptionItem> optionList = new ArrayList<OptionItem>();
		/**
		 * A set, so picking the same option name twice stores it only once.
		 */
		public Set<String> personOptionname = new HashSet<String>();
		public boolean isRight;

		public static class OptionItem implements Serializable {
		 
			//选项
			public String text;
			public String imageUrl;
			public String description;
			public boolean correct;
		}

		public static enum TestItemType {
			TestItemTypeSingle("单选题"), TestItemTypeMultiple("多选题");

			private String _value;
			private TestItemType(String s) {
				_value = s;
			}

			/**
			 * Same lookup as TestStatus.newInstance: exact match on the display text, null when
			 * none matches.
			 */
			public static TestItemType newInstance(String v) {
				for (TestItemType s : TestItemType.values()) {
					if (s._value.equals(v)) {
						return s;
					}
				}
				return null;
			}
		}
		
		/**
		 * 本地保存,下次打开考试显示原有答案
		 */
		public boolean isSave;

	}

}
