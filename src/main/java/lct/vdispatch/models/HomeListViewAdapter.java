/*
 * Fixes ListViewAdapter's row layout to viewjobs_items, so this list shares the same getView as
 * the saved jobs.
 */
package lct.vdispatch.models;

import android.content.Context;

import java.util.List;

import lct.vdispatch51.net.R;

/**
 * The home list's jobs, in the same rows as the saved jobs.
 */
public class HomeListViewAdapter extends ListViewAdapter {

	public HomeListViewAdapter(Context context, List<PickupAddress> addresses) {
		super(context, R.layout.viewjobs_items, addresses);
	}
}
