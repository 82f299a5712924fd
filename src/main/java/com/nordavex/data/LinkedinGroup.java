package com.nordavex.data;

import org.json.JSONObject;

/**
 * A LinkedIn group as the LinkedIn API describes it (camelCase keys, as in LinkedinPost). The
 * linkedin_groups table holds no logo, so the logo URL comes only from here; it is "" when absent.
 */
public class LinkedinGroup {
	private String name;
	private String description;
	private String logoUrl;

	public LinkedinGroup(JSONObject json){
		this.name = json.optString("name");
		this.description = json.optString("description");
		this.logoUrl = json.optString("smallLogoUrl");
	}

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
}
