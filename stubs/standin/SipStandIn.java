package standin;

import com.csipsimple.api.ISipService;

/**
 * Stand-in for the SIP app's service (bound by the action com.csipsimple.service.SipService): the
 * SIP app is not rebuilt here; this keeps and prints the call's microphone mute state.
 */
public class SipStandIn extends ISipService.Stub {

	/** Null until the app first mutes or unmutes. */
	public volatile Boolean mute;

	@Override
	public void setMicrophoneMute(boolean on) {
		mute = on;
		System.out.println("SIP microphone " + (on ? "muted" : "unmuted"));
	}
}
