/*
 * Backs a pager with a growing list of fragment instances: getItem hands out the stored fragment
 * for a position, and getCount is the list size.
 */
package cn.fenrebex.qysale_supplier.fragmentswitcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * State-saving variant of FragmentArrayPagerAdapter: pages that are not shown are removed and
 * their state kept until they come back.
 */
public class FragmentStateArrayPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
	private List<T> mItems = new ArrayList<>();

	public FragmentStateArrayPagerAdapter(FragmentManager fm) {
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

	/**
	 * Items are appended in order and the pager is then notified. Nothing in this class removes
	 * items, so existing positions never shift.
	 */
	public void addAll(T... items) {
		for (T item : items) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}
}
