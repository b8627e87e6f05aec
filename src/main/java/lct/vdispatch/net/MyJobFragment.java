/*
 * Lists every job stored in the jobs table and lets the user delete them all. onCreateView
 * inflates the views, onActivityCreated then opens a writable database and loads the jobs, and
 * onDestroy closes it, so deleteAllJobs relies on both of the first two having run.
 */
package lct.vdispatch.net;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import lct.vdispatch.models.DBManager;
import lct.vdispatch.models.ListViewAdapter;
import lct.vdispatch.models.PickupAddress;
import lct.vdispatch51.net.R;

public class MyJobFragment extends SherlockFragment{
	PickupAddress address; //para rescatar el objeto
	ListViewAdapter adapter;
	Button btnDeleteAll;
	ListView lv;
	List<PickupAddress> addresses;
	DBManager dbManager;
	SQLiteDatabase db;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewjobs, container, false);

		btnDeleteAll = (Button) v.findViewById(R.id.btnDeleteAll);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAllJobs();
			}
		});

		lv = (ListView) v.findViewById(R.id.jobs);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dbManager = new DBManager(getActivity());
		db        = dbManager.getWritableDatabase();
		address   = new PickupAddress();
		addresses = address.GetResults(db);

		adapter = new ListViewAdapter(getActivity(), R.layout.viewjobs_items, addresses);    
		setAdapter(addresses);
	}

	/**
	 * Only the size of the list is checked; the adapter attached is the one built from addresses.
	 * An empty result leaves the ListView without an adapter and shows a toast instead.
	 */
	public void setAdapter(List<PickupAddress> list) {
		if (list.size() > 0) {    	
			lv.setAdapter(adapter);
		}
		else 
			Toast.makeText(getActivity(), "No jobs in Database.", Toast.LENGTH_LONG).show();
	}

	public void deleteAllJobs() {
		// Rows are removed from the database first, then from the adapter and its backing list,
		// and the view is told to redraw.
		address.deleteAll(db);
		adapter.clear();
		addresses.clear();
		adapter.notifyDataSetChanged();
		if(addresses.size() == 0){
			adapter.notifyDataSetChanged();
			Toast.makeText(getActivity().getApplicationContext(), "No jobs in Database.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
