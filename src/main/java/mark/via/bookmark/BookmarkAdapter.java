/*
 * Feeds a list with bookmark suggestions for typed text. Its filter queries the bookmark database
 * for recent and matching bookmarks on a worker thread and stores both lists in adapter fields. On
 * publishing, it rebuilds the displayed items from those fields, capped at ten entries, with the
 * room split between the two lists. Each row shows the title, the url and an icon chosen from the
 * bookmark's order value.
 */
package mark.via.bookmark;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mark.via.database.BookmarkDatabase;
import mark.via.mi.R;
import mark.via.util.DrawableUtils;

public class BookmarkAdapter extends BaseAdapter implements Filterable {
	
	private final Context context;
	/**
	 * items is what the list displays; searchResults and recentBookmarks hold the latest filter
	 * pass and are read only when items is rebuilt.
	 */
	private List<Bookmark> items, searchResults, recentBookmarks;
	private BookmarkDatabase bookmarkDb;
	
	public BookmarkAdapter(Context context) {
		bookmarkDb = BookmarkDatabase.getInstance(context);
		items = new ArrayList<>();
		searchResults = new ArrayList<>();
		recentBookmarks = new ArrayList<>();
		this.context = context;
	}
	
	/**
	 * Recent entries come first, then search results. With 3 recent and 8 search the limits are 3
	 * and 7. With 8 and 2 the limits are 8 and 5, so 8 plus 2 are taken. With 8 and 9 each gets 5.
	 * Each loop also stops at its list's real size, so a limit above that size does no harm.
	 */
	private List<Bookmark> buildSuggestions() {
		List<Bookmark> suggestions = new ArrayList<>();
		int searchSize = searchResults != null ? searchResults.size() : 0;
		int recentSize = recentBookmarks != null ? recentBookmarks.size() : 0;
		final int maxSize = 5, maxTotalSize = 10;
		int maxRecentSize, maxSearchSize;
		
		// At most ten suggestions, five from each list; a short list leaves its room to the other
		if (recentSize < maxSize) {
			maxRecentSize = recentSize;
			maxSearchSize = maxTotalSize - recentSize;
		} else {
			if (searchSize < maxSize) {
				maxRecentSize = maxTotalSize - searchSize;
			} else {
				maxRecentSize = maxSize;
			}
			
			maxSearchSize = maxSize;
		}
		
		for (int index = 0; index < recentSize && index < maxRecentSize; index++) {
			try {
				suggestions.add(recentBookmarks.get(index));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for (int index = 0; index < searchSize && index < maxSearchSize; index++) {
			try {
				suggestions.add(searchResults.get(index));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return suggestions;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Filter getFilter() {
		return new BookmarkFilter();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final BookmarkViewHolder holder;
		if (view == null) {
			holder = new BookmarkViewHolder();
			// The context must be an Activity, because the inflater is taken from it.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(R.layout.c, parent, false);
			holder.titleView = view.findViewById(R.id.f9);
			holder.urlView = view.findViewById(R.id.f_);
			holder.icon = view.findViewById(R.id.bh);
			view.setTag(holder);
		} else {
			holder = (BookmarkViewHolder) view.getTag();
		}

		Bookmark bookmark = items.get(position);
		
		holder.titleView.setText(bookmark.getTitle());
		holder.urlView.setText(bookmark.getUrl());
		// If order equals one of the two drawable resource ids, that drawable is shown; any other
		// value, including 0, falls through to the default icon.
		int order = bookmark.getOrder();
		int drawableResId;
		switch (order) {
			case R.drawable.y:
				drawableResId = R.drawable.y;
				break;
			case R.drawable.a9:
				drawableResId = R.drawable.a9;
				break;
			default:
				drawableResId = R.drawable.ar;
				break;
		}
		holder.icon.setImageDrawable(DrawableUtils.getDrawable(context, drawableResId));
		
		return view;
	}
	
	private static class BookmarkViewHolder {
		TextView titleView;
		TextView urlView;
		ImageView icon;
	}
	
	private class BookmarkFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null constraint returns empty results, yet publishResults still rebuilds items
			// from the lists of the previous pass.
			if (constraint == null) {
				return filterResults;
			}
			
			String filter = constraint.toString().trim();
			
			List<Bookmark> suggestions = new ArrayList<>();
			
			// Filter runs this on a worker thread. The two lists are kept in fields because
			// publishResults builds items from them, not from filterResults.values; they are swapped
			// together under the adapter's lock, so a build never mixes two passes.
			List<Bookmark> recent = bookmarkDb.searchRecentBookmarks(filter);
			List<Bookmark> search = bookmarkDb.searchBookmarks(filter);
			synchronized (BookmarkAdapter.this) {
				recentBookmarks = recent;
				searchResults = search;
			}
			
			suggestions.addAll(recent);
			suggestions.addAll(search);
			
			filterResults.count = suggestions.size();
			filterResults.values = suggestions;
			
			return filterResults;
		}
		
		@Override
		protected void publishResults(CharSequence constraint,final FilterResults filterResults) {
			synchronized (BookmarkAdapter.this) {
				items = buildSuggestions();
			}
			
			notifyDataSetChanged();
		}
		
	}
	
}
