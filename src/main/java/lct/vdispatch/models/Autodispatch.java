/*
 * Keeps the session, driver number and last position set through the setters, and joins them with
 * a status and a company into one pipe-separated autodispatch line.
 */
package lct.vdispatch.models;

/**
 * The key-up of the autodispatch mode: the driver's status, sent with his company.
 */
public class Autodispatch {

	private String _lat = "0.0", _lon = "0.0", _drvNo = "", _sessID = "";

	public String Keyup(String status, String company) {
		// The field order is fixed, with status after company: KeyUpTest expects
		// AK|G-77|101|C1|w|18.45|-69.12.
		return "AK|" + _sessID + "|" + _drvNo + "|" + company + "|" + status + "|" + _lat + "|" + _lon;
	}

	public void setLat(String lat) {
		_lat = lat;
	}

	public void setLon(String lon) {
		_lon = lon;
	}

	public void setDrvNo(String drvNo) {
		_drvNo = drvNo;
	}

	public void setSessID(String sessID) {
		_sessID = sessID;
	}
}
