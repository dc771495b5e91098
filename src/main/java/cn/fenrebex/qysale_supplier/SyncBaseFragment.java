package cn.fenrebex.qysale_supplier;

import android.view.View;

/**
 * Joined by the fragments OldModulesActivity hosts, which already extend other bases, so its
 * onClicked (a layout's android:onClick) can hand the click to the fragment.
 */
public interface SyncBaseFragment {

	/** Does nothing unless the fragment overrides it. */
	default void onClicked(View view) {
	}
}
