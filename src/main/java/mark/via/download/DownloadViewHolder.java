/*
 * Caches a row's child views by id, calling findViewById only on the first request, and tags the
 * root view with itself so adapters can recover it later.
 */
package mark.via.download;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class DownloadViewHolder {
	
	private SparseArray<View> views;
	private View rootView;
	
	public DownloadViewHolder(View rootView) {
		views = new SparseArray<>();
		this.rootView = rootView;
		rootView.setTag(this);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			// A lookup that finds nothing stores null, so the next call searches again.
			views.put(viewId, view);
		}
		
		return (T) view;
	}
	
	public void setTextById(int id, String text) {
		TextView view = findView(id);
		view.setText(text);
	}
	
}
