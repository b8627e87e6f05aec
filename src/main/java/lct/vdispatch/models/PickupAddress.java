/*
 * Holds one dispatched job (pickup, destination, price, comments, coordinates and
 * accepted/updated/cancelled flags) and moves it between pipe-split message arrays and the SQLite
 * jobs table. The constructor and fromAutoDispatch read two different array layouts.
 * InsertPickUpToDB stores the new row id in _addressId. Updated, Cancelled, Accepted and delete
 * find their row by that id, so they only reach a stored row after an insert or a load through
 * GetResults.
 */
package lct.vdispatch.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickupAddress{

	private String _job_date;
	private String _guid;
	private String _portNo;
	private int _recordID;
	private int _Id;
	private String _Pick, _Destination, _Comments, _lat, _long, _dest_lat, _dest_long;
	private int _accepted, _updated, _cancelled;
	private double _Price;
	/**
	 * Row id in the jobs table, set by InsertPickUpToDB or GetResults; 0 until then.
	 */
	private int _addressId; //BD id
	private Boolean disabled;
	
	
	public PickupAddress(){
		_guid = "";
		_portNo = "";
		_recordID = 0;
		_Id = 0;
		_Pick = "";
		_Destination = "";
		_Price = 0.0;
		_Comments = "";
		_lat = "0.0";
		_long = "0.0";
		_accepted = 0;
		_updated = 0;
		_cancelled = 0;
		disabled = false;
	}

	/**
	 * Index 0 is skipped; 1 to 12 are guid, port, record id, id, pickup, destination, price,
	 * comments and the pickup and destination coordinates. Bad numbers become 0 and missing
	 * entries from index 7 on get defaults, but entries 1 to 6 are read unguarded, so the array
	 * needs at least 7 entries.
	 */
	public PickupAddress(String[] params){
		_guid = params[1];
		_portNo = params[2];
		try {_recordID = Integer.parseInt(params[3]);} catch (Exception e) {_recordID = 0;}
		try {_Id = Integer.parseInt(params[4]);} catch (Exception e) {	_Id = 0;}
		_Pick = params[5];
		_Destination = params[6];
		try {_Price = Double.parseDouble(params[7]);} catch (Exception e) {_Price = 0.0;}
		try {_Comments = params[8];} catch (Exception e) { _Comments = "";}
		try {_lat = params[9];} catch (Exception e) {	_lat = "0.0";}
		try {_long = params[10];} catch (Exception e) {	_long = "0.0";}
		try {_dest_lat = params[11];} catch (Exception e) {	_dest_lat = "0.0";}
		try {_dest_long = params[12];} catch (Exception e) {	_dest_long = "0.0";}
		_accepted = 0;
		_updated = 0;
		_cancelled = 0;
		disabled = false;
	}

	public String RejectJob(){
		return "RJ|" + toString();
	}

	/**
	 * Joins ten fields with pipes, guid through longitude, leaving out the destination
	 * coordinates; a zero price prints as "0.0", unlike GetPrice.
	 */
	public String toString(){
		return "" + _guid + "|" + _portNo + "|" + _recordID + "|" + _Id + "|" + _Pick + "|" + _Destination +
				"|" + _Price + "|" + _Comments + "|" + _lat + "|" + _long;
	}

	public String Speak(){
		return "New job, Proceed to " + _Pick;
	}

	/**
	 * Columns shared by the insert and the flag updates; price goes in as GetPrice text, so a zero
	 * price is stored as "-".
	 */
	private ContentValues GetContentValues(){
		ContentValues values = new ContentValues();

		values.put("recordid", 	GetRecordID());
		values.put("pickup", 		GetPickUpAddress());
		values.put("destination", 	GetDestinationAddress());
		values.put("price",			GetPrice());
		values.put("comments", 	GetComments());
		values.put("lat", 			GetLatitude());
		values.put("long", 		GetLongitude());

		return values;
	}

	public void InsertPickUpToDB(SQLiteDatabase db){

		ContentValues values = GetContentValues();

		values.put("accepted", 	0);
		values.put("updated", 		0);
		values.put("cancelled", 	0);
	
		   SimpleDateFormat formato = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		   Date fecha = new Date();
		   String fecha_actual = formato.format(fecha);
		   _job_date = fecha_actual;
		   values.put("job_date", fecha_actual);
		   

		// insert returns the new row id, or -1 on failure, and that value keys every later update
		// and delete.
		_addressId = (int)db.insert("jobs", null, values);
	}

	/**
	 * Rewrites the shared columns from the current fields, plus the flag, on the row matching
	 * _addressId; the field is set even if no row matches.
	 */
	public void Updated(SQLiteDatabase db){		

		ContentValues values = GetContentValues();
		values.put("updated", 1);

		_updated = 1;	
		
		db.update("jobs", values, "id = ?", new String[] {Integer.toString(_addressId)});		
	}

	public void Cancelled(SQLiteDatabase db){

		ContentValues values = GetContentValues();
		values.put("cancelled", 1);

		_cancelled = 1;
		db.update("jobs", values, "id = ?", new String[] {Integer.toString(_addressId)});
	}

	public void Accepted(SQLiteDatabase db){

		ContentValues values = GetContentValues();
		values.put("accepted", 1);

		_accepted = 1;
		db.update("jobs", values, "id = ?", new String[] {Integer.toString(_addressId)});
	}

	/**
	 * Loads every jobs row into new objects, independent of this instance, walking from the last
	 * row back so the list reverses the query order. Columns are read by position, 0 record id
	 * through 12 job date with 11 skipped, so they must follow the table's column order; guid and
	 * destination coordinates keep constructor defaults.
	 */
	public List<PickupAddress> GetResults(SQLiteDatabase db){

		List<PickupAddress> addresses = new ArrayList<PickupAddress>();		
		Cursor c  = db.rawQuery("select * from jobs" , null);
		if(c.getCount() > 0){
			if (c.moveToLast()) {
				do {
					PickupAddress add = new PickupAddress();
					add._recordID       = c.getInt(0);
					add._addressId   = c.getInt(1);
					add._Pick           = c.getString(2);
					add._Destination    = c.getString(3); 
					add._Price          = c.getDouble(4); 
					add._Comments       = c.getString(5); 
					add._lat            = c.getString(6); 
					add._long           = c.getString(7); 
					add._accepted       = c.getInt(8); 
					add._updated        = c.getInt(9); 
					add._cancelled      = c.getInt(10);
					add._job_date       = c.getString(12);
					addresses.add(add);	
				} while (c.moveToPrevious());
			}
		}
		c.close();
		return addresses;
	}

	public int GetId(){
		return _Id;
	}

	public int GetAddressId(){
		return _addressId;
	}

	public String GetPickUpAddress(){
		return _Pick;
	}

	public String GetDestinationAddress(){
		return _Destination;
	}

	/**
	 * A price of 0 gives "-"; otherwise Double.toString is used, so 15.3 gives "15.3" and the -1
	 * from fromAutoDispatch gives "-1.0".
	 */
	public String GetPrice(){
		return (_Price == 0) ? "-" :   Double.toString(_Price);

	}

	public String GetComments(){
		return _Comments;
	}

	public String get_job_date() {
		return _job_date;
	}

	public void set_job_date(String _job_date) {
		this._job_date = _job_date;
	}

	public String GetLatitude(){
		return _lat;
	}

	public String GetLongitude(){
		return _long;
	}
	
	public String GetDestLatitude(){
		return _dest_lat;
	}

	public String GetDestLongitude(){
		return _dest_long;
	}

	public int GetRecordID(){
		return _recordID;
	}

	public int GetAccepted(){
		return _accepted;
	}

	public int GetUpdated(){
		return _updated;
	}

	public int GetCancelled(){
		return _cancelled;
	}

	public void setRecordID(int _recordID) {
		this._recordID = _recordID;
	}

	public void setId(int _ID) {
		this._Id = _ID;
	}

	public String GetGuid() {
		return _guid;
	}

	public Boolean GetDisabled() {
		return disabled;
	}
	
	public void setGuid(String _guid) {
		this._guid = _guid;
	}

	public void setPortNo(String _portNo) {
		this._portNo = _portNo;
	}

	public void setPick(String _Pick) {
		this._Pick = _Pick;
	}

	public void setDestination(String _Destination) {
		this._Destination = _Destination;
	}

	public void setPrice(double _Price) {
		this._Price = _Price;
	}

	public void setComments(String _Comments) {
		this._Comments = _Comments;
	}

	public void setLat(String _lat) {
		this._lat = _lat;
	}

	public void setLong(String _long) {
		this._long = _long;
	}
	
	public void setDestLat(String _lat) {
		this._dest_lat = _lat;
	}

	public void setDestLong(String _long) {
		this._dest_long = _long;
	}

	public void delete(SQLiteDatabase db){
		db.delete("jobs", "id=?", new String[] { Integer.toString(GetAddressId()) });
	}

	/**
	 * Removes every jobs row, not only this one.
	 */
	public void deleteAll(SQLiteDatabase db){
		db.delete("jobs", null, null);
	}

	/**
	 * Auto-dispatch layout: 1 guid, 2 id, 3 pickup, 4 destination, 5 price, 6 comments, 7-8 pickup
	 * coordinates. A bad id or price becomes -1; port and record id keep "" and 0. All indexes are
	 * unguarded, so the array needs 9 entries.
	 */
	public static PickupAddress fromAutoDispatch(String[] parametros){
		PickupAddress pickupAddress = new PickupAddress();
		pickupAddress.setGuid(parametros[1]);

		try {
			pickupAddress.setId(Integer.parseInt(parametros[2]));
		}
		catch (Exception ex){
			pickupAddress.setId(-1);
		}

		pickupAddress.setPick(parametros[3]);
		pickupAddress.setDestination(parametros[4]);
		
		try {
			pickupAddress.setPrice(Double.parseDouble(parametros[5]));
		}
		catch (Exception ex){
			pickupAddress.setPrice(-1); 
		}
		
		pickupAddress.setComments(parametros[6]);
		pickupAddress.setLat(parametros[7]);
		pickupAddress.setLong(parametros[8]);

		return  pickupAddress;
	}
	
	public void setDisabled(boolean b){
		this.disabled = b;
	}
}
