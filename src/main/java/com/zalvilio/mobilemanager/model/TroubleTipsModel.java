/*
 * Builds one fault-check step directly from its JSON reply: a prompt text plus ChoiceItem options,
 * each naming the next node by nodeId. After parsing, the only state that changes is each choice's
 * selection flag.
 */
package com.zalvilio.mobilemanager.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故障检测提示的一步(interactive_script/choise.json 的回复): 提示文字和可选的选项
 */
public class TroubleTipsModel {
	private String description;
	private List<ChoiceItem> listChoises = new ArrayList<ChoiceItem>();

	/**
	 * Missing choises leaves the list empty, never null; e.g. a reply with only a description
	 * gives zero choices.
	 */
	public TroubleTipsModel(JSONObject json) {
		description = json.optString("description");
		JSONArray choises = json.optJSONArray("choises");
		for (int i = 0; choises != null && i < choises.length(); i++) {
			listChoises.add(new ChoiceItem(choises.optJSONObject(i)));
		}
	}

	public String getDescription() {
		return description;
	}

	public List<ChoiceItem> getListChoises() {
		return listChoises;
	}

	/** 一个选项: 名称、所指的下一步(nodeId)和选项值 */
	public static class ChoiceItem {
		private String tipsName;
		private String nodeId;
		private int value;
		/**
		 * Not read from JSON; it starts false and changes only through setSelect.
		 */
		private boolean select;

		/**
		 * Missing keys fall back to empty text and 0, so a bare {} gives name "", nodeId "" and
		 * value 0.
		 */
		ChoiceItem(JSONObject json) {
			tipsName = json.optString("name");
			nodeId = json.optString("nodeId");
			value = json.optInt("value");
		}

		public String getTipsName() {
			return tipsName;
		}

		public String getNodeId() {
			return nodeId;
		}

		public int getValue() {
			return value;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}
}
