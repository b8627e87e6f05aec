/*
 * Shows a job list holding one built-in sample job, parsed by the PickupAddress array constructor,
 * and reads the driver info array from the "info" extra.
 */
package lct.vdispatch.net;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import lct.vdispatch.models.HomeListViewAdapter;
import lct.vdispatch.models.PickupAddress;
import lct.vdispatch51.net.R;

public class HomeListActivity extends SherlockActivity {
	
	ListView            lvJobs;
	List<PickupAddress> data;
	HomeListViewAdapter adapter;
	Context context = this;
	String[] drv_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_list);
		data = new ArrayList<PickupAddress>();
		
		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with an "info" extra.
		drv_info = getIntent().getExtras().getStringArray("info");
		// Index 0 is ignored by the parser, and "15.30" becomes the price 15.3.
		String[] sample = {"CMD", "ABC123", "123", "1234", "12", "83 Pickup St", "76 Destination Ave", "15.30", "Buscar unas flores", "18.45", "-69.12", "18.34", "-69.45"};
		PickupAddress pick = new PickupAddress(sample);
		data.add(pick);
		lvJobs = (ListView) findViewById(R.id.lvJobs);
		adapter = new HomeListViewAdapter(context, data);
		lvJobs.setAdapter(adapter);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
