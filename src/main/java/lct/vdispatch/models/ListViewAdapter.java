/*
 * Binds each PickupAddress to a row. It inflates the layout passed to the constructor and fills
 * four text views from the job's getters, so any layout used must contain the pickup, destination,
 * price and job_date ids.
 */
package lct.vdispatch.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lct.vdispatch51.net.R;

/**
 * One row a job: pickup, destination, price and date, on a layout like viewjobs_items.
 */
public class ListViewAdapter extends ArrayAdapter<PickupAddress> {

	/**
	 * Kept because ArrayAdapter does not expose it, and getView needs it to inflate new rows.
	 */
	private int resource;

	public ListViewAdapter(Context context, int resource, List<PickupAddress> addresses) {
		super(context, resource, addresses);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is and only its texts are rewritten, so every field must
		// be set on each call.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// getItem indexes the list passed to the constructor, in its order.
		PickupAddress address = getItem(position);
		((TextView) view.findViewById(R.id.pickup)).setText(address.GetPickUpAddress());
		((TextView) view.findViewById(R.id.destination)).setText(address.GetDestinationAddress());
		((TextView) view.findViewById(R.id.price)).setText(address.GetPrice());
		((TextView) view.findViewById(R.id.job_date)).setText(address.get_job_date());
		return view;
	}
}
