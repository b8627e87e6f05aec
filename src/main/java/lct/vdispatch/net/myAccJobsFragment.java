/*
 * Shows the current driver's jobs page in a WebView. onCreateView inflates the layout and keeps
 * the WebView. Then onActivityCreated, which runs after it, reads the server host from the default
 * preferences and looks up the last driver in the database. It then loads a URL built from the
 * driver's number and class.
 */
package lct.vdispatch.net;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

import lct.vdispatch.models.DBManager;
import lct.vdispatch.models.Driver;
import lct.vdispatch51.net.R;

public class myAccJobsFragment extends SherlockFragment {
	
	WebView vw;
	DBManager dbManager;
	SQLiteDatabase db;
	Driver _drv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		  View view = inflater.inflate( R.layout.acc_rev, container, false );
	      vw = (WebView)view.findViewById( R.id.webView);	
	      return view;
	 }
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		
        dbManager = new DBManager(getActivity());
		db = dbManager.getWritableDatabase();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());    
		String serverip =settings.getString("serverip", "fleet-server.example");
		
		_drv = Driver.getLastDriver(db);
		// The database is closed as soon as the driver is read. _drv is used after that, so
		// getLastDriver must return a driver here or building the URL throws.
		db.close();
		
		String URL = "http://" + serverip + ":4820/myJobs.aspx" + "?DriverNo=" + _drv.getDriverNo() + "&publickey=YOUR_PUBLIC_KEY&dclass=" + _drv.getDriverClass();
		
      	vw.loadUrl(URL);	
    }

}
