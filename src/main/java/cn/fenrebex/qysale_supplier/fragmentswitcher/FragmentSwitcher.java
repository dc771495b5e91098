/*
 * Drives a PagerAdapter by hand inside a FrameLayout. setAdapter, setCurrentItem and restoration
 * all go through show, which wraps destroy, instantiate and set-primary in one
 * startUpdate/finishUpdate pair. mCurrentItem and mCurrentPosition track the single live page.
 * Saved state carries that position and the adapter's own state, so the same page comes back.
 */
package cn.fenrebex.qysale_supplier.fragmentswitcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of a pager adapter at a time, without swiping. The view's id is the container
 * id of the adapter's fragments, so it must have one. The page left is destroyed by the adapter.
 */
public class FragmentSwitcher extends FrameLayout {
	private PagerAdapter mAdapter;
	private Object mCurrentItem;
	/**
	 * A value of -1 means no page is shown; it ensures setCurrentItem(0) after setAdapter differs
	 * from the current position.
	 */
	private int mCurrentPosition = -1;

	public FragmentSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the first page at once. */
	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		// Reset so that show does not ask the new adapter to destroy an item belonging to the old
		// one.
		mCurrentItem = null;
		mCurrentPosition = -1;
		if (adapter.getCount() > 0)
			setCurrentItem(0);
	}

	public void setCurrentItem(int position) {
		// Asking for the page already shown does nothing; position must lie within the adapter's
		// count.
		if (mAdapter != null && position != mCurrentPosition)
			show(position, null);
	}

	/** Destroys the page shown and shows the one at position, after restoring the adapter's state if given. */
	private void show(int position, Parcelable adapterState) {
		mAdapter.startUpdate(this);
		if (mCurrentItem != null)
			mAdapter.destroyItem(this, mCurrentPosition, mCurrentItem);
		if (adapterState != null)
			mAdapter.restoreState(adapterState, getContext().getClassLoader());
		mCurrentItem = mAdapter.instantiateItem(this, position);
		mAdapter.setPrimaryItem(this, position, mCurrentItem);
		// finishUpdate commits the fragment transaction the adapter opened, so the old page's
		// removal and the new page's addition happen together.
		mAdapter.finishUpdate(this);
		mCurrentPosition = position;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		// The keys "super", "position" and "adapter" must match those read in
		// onRestoreInstanceState.
		state.putParcelable("super", super.onSaveInstanceState());
		state.putInt("position", mCurrentPosition);
		if (mAdapter != null)
			state.putParcelable("adapter", mAdapter.saveState());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast holds because onSaveInstanceState always returns a Bundle.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		int position = bundle.getInt("position", -1);
		// The fragment manager has put the old pages back: the new first page gives way to them.
		if (mAdapter != null && position >= 0)
			show(position, bundle.getParcelable("adapter"));
	}
}
