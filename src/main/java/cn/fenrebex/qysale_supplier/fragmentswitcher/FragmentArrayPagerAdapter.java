/*
 * Pager adapter backed by an in-memory list of fragments. Each mutator changes the list and then
 * calls notifyDataSetChanged, so the pager asks again for the count, the positions and the ids.
 */
package cn.fenrebex.qysale_supplier.fragmentswitcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
	private List<T> mItems = new ArrayList<>();

	public FragmentArrayPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public T getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	// A page keeps its id and is found at its new position after an insert, so the pager reuses
	// no other page's fragment.
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(mItems.get(position));
	}

	/**
	 * A fragment no longer in the list reports POSITION_NONE, so the pager drops it; otherwise its
	 * current index is returned, so pages shift after an insert.
	 */
	@Override
	public int getItemPosition(Object object) {
		int position = mItems.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	public void add(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Varargs form, so a caller can pass several fragments or an array in one call with a single
	 * change notification.
	 */
	public void addAll(T... items) {
		for (T item : items) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void insert(T item, int position) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}
}
