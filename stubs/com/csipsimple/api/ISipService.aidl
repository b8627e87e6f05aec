// Stand-in for the SIP app's AIDL interface: only the call this app makes.
package com.csipsimple.api;

interface ISipService {
	void setMicrophoneMute(boolean on);
}
