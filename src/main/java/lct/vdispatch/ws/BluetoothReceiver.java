/*
 * Handles broadcasts from a Bluetooth microphone and keeps the connection views in step with its
 * state. A DATAPASSED of "*" or "**" is a key-up: it sends the driver's key-up data over the TCP
 * link or as a SOAP request, unmutes the SIP microphone and restarts a 20-second timer that mutes
 * it again. A DATAPASSED of "#" or "##" mutes at once. A TYPE extra, or the bound service's state,
 * picks the label text, icon, reconnect button and dialog. The caller must set the public fields
 * service, tcp, Lat, Long and ad before broadcasts arrive.
 */
package lct.vdispatch.ws;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.csipsimple.api.ISipService;

import lct.vdispatch.models.Autodispatch;
import lct.vdispatch.models.Driver;
import lct.vdispatch.models.PrefsHandler;
import lct.vdispatch51.net.R;

public class BluetoothReceiver extends BroadcastReceiver{

	TextView device = null;
	ImageView img = null; 
	public Driver _drv;
	Context context;
	PrefsHandler VPrefs;
	SharedPreferences prefs;
	SendRequest sendRequest;
	String serverIpAddress = "";
	int puerto = 8000;
	public BluetoothService binder;
	public Services tcp;
	AlertDialog.Builder alert;
	Button reconnect;
	String NAMESPACE = "";
	String URL = "";
	String METHOD = "";
	String SOAPACTION = "";
	/**
	 * Coordinates passed to KeyUp and to Autodispatch as strings. They stay "0.0" until a caller
	 * assigns these public fields.
	 */
	public String Lat = "0.0";
	public String Long = "0.0";
	private boolean isMute = false;
	/**
	 * When true, ad must already be set, because the key-up path calls its setters with no null
	 * check.
	 */
	public boolean isAutodispatch = false; 
	public Autodispatch ad;
	
	/**
	 * SIP service used to mute and unmute the microphone. While it is null, a key-up shows a toast
	 * instead of unmuting.
	 */
	public ISipService service; 
	
	/**
	 * Counts down 20 seconds in 1-second ticks. Each key-up restarts it, and when it ends the
	 * microphone is muted again.
	 */
	private keyupTimer timer = new keyupTimer(20*1000,1*1000);    

	public BluetoothReceiver(TextView label,ImageView simg,Context Ctx,Driver Drv){
		this.device = label;
		this.context = Ctx;
		this._drv = Drv;
		this.img = simg;
	}
	/**
	 * Each constructor that takes a BluetoothService reads its current state and renders it at
	 * once through ProcesarType. Any exception there is ignored, so the views keep their previous
	 * look.
	 */
	public BluetoothReceiver(TextView label,ImageView simg,Context Ctx,Driver Drv,BluetoothService bs){
		this.device = label;
		this.context = Ctx;
		this._drv = Drv;
		this.img = simg;
		binder = bs;
		try{
		int type = bs.getState();
		ProcesarType(type);
		}
		catch(Exception ex){}
	}
	public BluetoothReceiver(TextView label,ImageView simg,Context Ctx,Driver Drv,BluetoothService bs,AlertDialog.Builder alert){
		this.device = label;
		this.context = Ctx;
		this._drv = Drv;
		this.img = simg;
		binder = bs;
		this.alert = alert;
		try{
		int type = bs.getState();
		ProcesarType(type);
		}
		catch(Exception ex){}
	}
	public BluetoothReceiver(TextView label,ImageView simg,Context Ctx,Driver Drv,BluetoothService bs, Button btn_reconnect){
		this.device = label;
		this.context = Ctx;
		this._drv = Drv;
		this.img = simg;
		binder = bs;
		this.reconnect = btn_reconnect;
		try{
		int type = bs.getState();
		ProcesarType(type);
		}
		catch(Exception ex){}
	}
	public BluetoothReceiver(TextView label,ImageView simg,Context Ctx,Driver Drv,BluetoothService bs, Services tcp_server){
		this.device = label;
		this.context = Ctx;
		this._drv = Drv;
		this.img = simg;
		binder = bs;
		tcp = tcp_server;
		try{
		int type = bs.getState();
		ProcesarType(type);
		}
		catch(Exception ex){}
	}
	@Override
	public void onReceive(Context ctx, Intent intent) {
				
		// Settings are read again on every broadcast, so a changed server or SOAP setting applies
		// from the next button press.
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        VPrefs = new PrefsHandler(context);
		
		serverIpAddress = VPrefs.getString("serverip", "10.0.0.4");
		// A port that is not a number falls back to 8000.
		try{puerto = Integer.parseInt(VPrefs.getString("puerto", "8000"));}catch(Exception ex){puerto=8000;}
		NAMESPACE = VPrefs.getString("namespace", "http://www.fleet-service.example/DispatchService/");
		URL = VPrefs.getString("url", "http://fleet-server.example:4820/VDWBservice.asmx");
		METHOD = "SendRequest";
		// The SOAP action is the configured prefix with the method name appended, e.g. a prefix
		// ending in "/DispatchService/" gives one ending in "/DispatchService/SendRequest".
		SOAPACTION = VPrefs.getString("soapaction", "http://www.fleet-service.example/DispatchService/") +  METHOD;
		
		try{
			// If DATAPASSED is missing, trim throws and the outer catch swallows it, so control
			// goes straight to the TYPE handling below.
			String datapassed = intent.getStringExtra("DATAPASSED").trim();
			if(datapassed.equals("*") || datapassed.equals("**")){
				//Do service code
				if (_drv != null){
				boolean TCPKeyUp = prefs.getBoolean("TCPKeyUp", true);	
				String TCPKeyUp_data = _drv.KeyUp(Lat, Long);
				
				//Se inicia Timer
				timer.onFinish();
				timer.start();
							
				//breakdoun process
				if (isAutodispatch == true){
					ad.setLat(Lat);
					ad.setLon(Long);
					ad.setDrvNo(_drv.getDriverNo());
					ad.setSessID(_drv.getGuid());
					// With autodispatch on, the payload from KeyUp is replaced by the Autodispatch
					// key-up unless the company number is "x".
					if (!"x".equals(_drv.getCMPY_NO())){				
						TCPKeyUp_data = ad.Keyup("w", _drv.getCMPY_NO());
				}
				}//end breakdown process 
				// If TCP key-up is enabled and the status is 1, the data is written to the socket.
				// If that write throws, the data goes by SOAP instead and a reconnect starts. In
				// every other case SOAP is used, and a reconnect is tried only when the status is
				// 2.
				if (TCPKeyUp == true){
					if(tcp.getStatus() == 1){
						try{
							tcp.Write(TCPKeyUp_data);
						}
						catch(Exception ex){
							new SendRequest(NAMESPACE,METHOD,SOAPACTION,URL).execute(TCPKeyUp_data);		
							tcp.Connect();
						}

					}
					else{
						new SendRequest(NAMESPACE,METHOD,SOAPACTION,URL).execute(TCPKeyUp_data);		
						if(tcp.getStatus() == 2){
							tcp.Connect();
						}
					}
				}
				else{		
					new SendRequest(NAMESPACE,METHOD,SOAPACTION,URL).execute(TCPKeyUp_data);		
					if(tcp.getStatus() == 2){
						tcp.Connect();
					}
				}
					
					// Unmuting happens after the data is sent, so the microphone opens only once
					// the key-up request is on its way.
					if (service != null){					
					service.setMicrophoneMute(false);
					isMute = false;
					}
					else{
						Toast.makeText(context, "Unable to unmute mic." + "Data: " + datapassed, Toast.LENGTH_SHORT).show();
					}
					
					Toast.makeText(context, "KeyUp", Toast.LENGTH_SHORT).show();
				}
			}
			else if(datapassed.equals("#") || datapassed.equals("##")){
				if (service != null){
				service.setMicrophoneMute(true);
				service.setMicrophoneMute(true);
				isMute=true;
				// The 600 ms sleep holds onReceive before the TYPE handling runs.
				Thread.sleep(600);
				}
				else{
					try{
						service.setMicrophoneMute(true);
						service.setMicrophoneMute(true);
						isMute=true;
						Thread.sleep(600);
					}
					catch(Exception ex){
						Toast.makeText(context, "Unable to mute mic 2nd time." + "Data: " + datapassed, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				Toast.makeText(context, "BluetoothMic \nData: " + datapassed, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			
		}
		
		// TYPE is handled on every broadcast, button presses included. When it is absent the value
		// is -1, which falls to the default case and changes nothing.
		int type = intent.getIntExtra("TYPE", -1);
		
		ProcesarType(type);
	}
	public void getState(){
		if (binder != null){
		int type = binder.getState();
		
		ProcesarType(type);
		}
	}
	/**
	 * For states 0 to 3, the label keeps only the text before the first '|' and appends the new
	 * status, so "Mic A | Listen ..." becomes "Mic A | Connected". The reconnect button is enabled
	 * only for states 1, 4 and 5. States 4 and 5 also show a toast and, when alert is set, a
	 * reconnect dialog.
	 */
	private void ProcesarType(int type){
		switch (type) {
		case 0:
		//NONE
			String []device_stat;
			if (device != null){
				device_stat = device.getText().toString().split("\\|");
				device.setText(device_stat[0].trim() +" | not connected ...");
				}
			if(img != null)
				img.setImageResource(R.drawable.bluetooth_black);
			break;
		case 1:
		//LISTEN	
			if (device != null){
				device_stat = device.getText().toString().split("\\|");	
			    device.setText(device_stat[0].trim()+" | Listen ...");
			    }
			if(img != null)
				img.setImageResource(R.drawable.bluetooth_black);
			if(reconnect != null)
				reconnect.	setEnabled(true);
			break;
		case 2:
		//CONNECTING
			if (device != null){
				device_stat = device.getText().toString().split("\\|");
			device.setText(device_stat[0].trim() + " | Connecting ...");
			 }
			if(img != null)
				img.setImageResource(R.drawable.bluetooth_black);
			if(reconnect != null)
				reconnect.	setEnabled(false);
			break;
		case 3:
		//CONNECTED
			if (device != null){	
				device_stat = device.getText().toString().split("\\|");
			device.setText(device_stat[0].trim() + " | Connected");
			}
			if(img != null)
				img.setImageResource(R.drawable.bluetooth_blue);
			if(reconnect != null)
				reconnect.	setEnabled(false);
			break;
		case 4:
		//NO-CONNECT
			
			if(alert != null){
			alert.setMessage("Not connected to Bluetooth MIC, Reconnect?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		    }
			Toast.makeText(context, "Unable to connect to Bluetooth MIC", Toast.LENGTH_SHORT).show();
			if(reconnect != null)
				reconnect.	setEnabled(true);
			break;
		case 5:
		//LOST-CONNECTION
			
			if(alert != null){
			alert.setMessage("Connection Lost to Bluetooth MIC, Reconnect?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		    }
			Toast.makeText(context, "Connection Lost. Trying to reconect...", Toast.LENGTH_SHORT).show();
			if(reconnect != null)
				reconnect.	setEnabled(true);
			break;
		default:
			break;
		}
	}
		/**
		 * Choosing Yes in the reconnect dialog starts the Bluetooth service and then opens a new
		 * connection, but only when binder is set. Choosing No just closes the dialog.
		 */
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	if (binder != null){
	        		binder.start();
        			binder.startConnection();
	        	}
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	
	/**
	 * Twenty-second countdown that logs each tick and, at the end, mutes the SIP microphone when
	 * the service is set. onFinish is also called directly on each key-up to mute at once before
	 * the restart.
	 */
	private class keyupTimer extends CountDownTimer {    

	        public keyupTimer( long millisInFuture, long countDownInterval) {        
	                super(millisInFuture, countDownInterval);    
	        }    

	        public void myTimer(long start, long finish) {    


	        }    
	        public void MyCounter(long start, long finish) {    


	        }    

	        /* Callback fired when the time is up */    
	        public void onFinish() {    
	        	System.out.println("Timer bt Completed.");
		        	if (service != null){
	            try {
					service.setMicrophoneMute(true);
					// Mute is requested twice in a row here, just as in the "#" branch.
					service.setMicrophoneMute(true);
					isMute=true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }  
		    	
	        }    

	        @Override    
	        public void onTick(long millisUntilFinished) {    
	        	// Integer division logs whole seconds left.
	        	System.out.println("Timer  : " + (millisUntilFinished / 1000));    

	        }    
	}
}
