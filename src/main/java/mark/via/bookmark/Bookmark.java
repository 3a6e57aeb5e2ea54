/*
 * Holds one bookmark's url, title, folder, type, order and list position. It sorts bookmarks by
 * title, and it compares them by type, order, title and url only, so folder and index never affect
 * equality or hash codes.
 */
package mark.via.bookmark;

public class Bookmark implements Comparable {
	
	private int type;
	private String url;
	private String title;
	private String folder = "";
	private int order;
	/**
	 * Stays -1 until a caller assigns a position through setIndex.
	 */
	private int index = -1;
	
	public Bookmark() {
		this.type = 0;
		this.url = "";
		this.title = "";
		this.folder = "";
		this.order = 0;
	}
	
	/**
	 * This constructor and the three-argument ones leave type and order at 0 and folder at the
	 * empty initializer value unless passed.
	 */
	public Bookmark(String url, String title) {
		this.url = url;
		this.title = title;
	}
	
	public Bookmark(String url, String title, int order) {
		this.url = url;
		this.title = title;
		this.order = order;
	}
	
	public Bookmark(String url, String title, String folder) {
		this.url = url;
		this.title = title;
		this.folder = folder;
	}
	
	public int getType() {
		return type;
	}
	
	public int compareByTitle(Bookmark compared){
		// Uses case-sensitive String comparison, so "Zoo" sorts before "apple".
		return title.compareTo(compared.title);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByTitle((Bookmark) another);
	}
	
	public String getFolder() {
		return folder;
	}
	
	public String getUrl() {
		// A null url is read back as an empty string; getTitle does the same for title.
		return url == null ? "" : url;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		
		Bookmark compared = (Bookmark) object;
		
		return type == compared.type && order == compared.order && title.equals(compared.title)
			&& url.equals(compared.url);
	}
	
	public String getTitle() {
		return title == null ? "" : title;
	}
	
	@Override
	public int hashCode() {
		// Folds in the same four fields that equals compares, multiplying the running value by 31
		// at each step.
		int result = type;
		result = 31 * result + url.hashCode();
		result = 31 * result + title.hashCode();
		result = 31 * result + order;
		return result;
	}
	
	@Override
	public String toString() {
		return this.title + "\n" + this.url;
	}
	
}
