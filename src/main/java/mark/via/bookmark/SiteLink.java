/*
 * Holds a site's name, url and a count, and counts as complete only when both name and url are
 * non-empty.
 */
package mark.via.bookmark;

import android.text.TextUtils;

public class SiteLink {
	
	private String name;
	private String url;
	private int count = 0;
	
	public String getName() {
		return name;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public boolean isComplete() {
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url);
	}
	
}
