/*
 * Base list adapter for download tasks. It keeps tasks and their ids in two parallel lists whose
 * indexes match, so each add, remove or replace touches both. Subclasses only bind a DownloadInfo
 * to a row through bindView. An optional listener hears when the list turns empty or non-empty.
 */
package mark.via.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadAdapter extends BaseAdapter {
	
	private List<DownloadInfo> tasks;
	private int itemLayoutRes;
	private List<Long> taskIds;
	private OnEmptyStateListener emptyListener;
	/**
	 * -1 matches neither 0 nor 1, so the first notifyEmptyState call always reaches the listener.
	 */
	private int lastEmptyState = -1;
	/**
	 * Holds the position of the last id found, which is checked first so repeated lookups of one
	 * task skip the scan.
	 */
	private int lastIndex;
	
	public DownloadAdapter(int itemLayoutRes) {
		super();
		tasks = new ArrayList<>();
		taskIds = new ArrayList<>();
		this.itemLayoutRes = itemLayoutRes;
	}
	
	private int indexOfId(long taskId) {
		if (lastIndex >= 0 && lastIndex < taskIds.size() && taskIds.get(lastIndex) == taskId) {
			return lastIndex;
		}
		
		for (int index = 0, size = taskIds.size(); index < size; index++) {
			if (taskId == taskIds.get(index)) {
				lastIndex = index;
				return index;
			}
		}
		
		return -1;
	}
	
	// Tells the listener only when the list switches between empty and non-empty
	private void notifyEmptyState() {
		if (emptyListener == null) {
			return;
		}
		
		int count = getCount();
		int nowEmptyState = count > 0 ? 1 : 0;
		if (lastEmptyState != nowEmptyState) {
			// Flips 1 to 0 and 0 to 1, turning the non-empty flag into an empty flag.
			int isEmpty = nowEmptyState ^ 1;
			emptyListener.onEmptyStateChanged(isEmpty == 1);
			lastEmptyState = nowEmptyState;
		}
	}
	
	/**
	 * Returns the removed task's id, or -1 when the index is out of range and nothing changes.
	 */
	public long removeItem(int index) {
		if (index >= 0 && index < taskIds.size()) {
			long taskId = taskIds.get(index);
			taskIds.remove(index);
			tasks.remove(index);
			notifyDataSetChanged();
			notifyEmptyState();
			return taskId;
		}
		
		return -1;
	}
	
	/**
	 * Ids 3, 7 and 9 give "3,7,9"; no tasks give an empty string.
	 */
	public String joinIds() {
		boolean isFirst = true;
		StringBuilder builder = new StringBuilder();
		for (long id : taskIds) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(",");
			}
			
			builder.append(id);
		}
		
		return builder.toString();
	}
	
	public void updateItem(int index, DownloadInfo downloadInfo) {
		if (index >= 0
			&& index < taskIds.size()
			 && downloadInfo != null
			  && taskIds.get(index) != downloadInfo.getTaskId()) {
			taskIds.set(index, downloadInfo.getTaskId());
			tasks.set(index, downloadInfo);
			notifyDataSetChanged();
		}
	}
	
	public void setItems(List<DownloadInfo> downloadInfo) {
		// A null or empty list leaves the current tasks in place, but the listener is still told
		// the state. The given list itself becomes the backing list, so later adds and removes
		// change it.
		if (downloadInfo != null && !downloadInfo.isEmpty()) {
			tasks = downloadInfo;
			taskIds = new ArrayList<>();
			int size = downloadInfo.size();
			for (int index = 0; index < size; index++) {
				taskIds.add(downloadInfo.get(index).getTaskId());
			}
			notifyDataSetChanged();
		}
		
		notifyEmptyState();
	}
	
	public void addOrUpdateItem(DownloadInfo downloadInfo) {
		if (downloadInfo == null) {
			return;
		}
		
		int index = indexOfId(downloadInfo.getTaskId());
		if (index > -1) {
			tasks.set(index, downloadInfo);
		} else {
			// Unknown tasks go to the front, which shifts every existing index by one.
			tasks.add(0, downloadInfo);
			taskIds.add(0, downloadInfo.getTaskId());
		}
		notifyDataSetChanged();
		notifyEmptyState();
	}
	
	protected abstract void bindView(DownloadViewHolder holder, DownloadInfo current);
	
	public void setOnEmptyStateListener(OnEmptyStateListener emptyListener) {
		this.emptyListener = emptyListener;
	}
	
	public boolean containsId(long id) {
		return indexOfId(id) >= 0;
	}
	
	public DownloadInfo getItemAt(int index) {
		return tasks.get(index);
	}
	
	@Override
	public int getCount() {
		return tasks.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
			holder = new DownloadViewHolder(view);
		} else {
			// DownloadViewHolder registers itself as the root view's tag, so a recycled row hands
			// back its holder here.
			holder = (DownloadViewHolder) view.getTag();
		}
		DownloadInfo current = tasks.get(position);
		bindView(holder, current);
		
		return view;
	}
	
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	public interface OnEmptyStateListener {
		void onEmptyStateChanged(boolean isEmpty);
	}
	
}
