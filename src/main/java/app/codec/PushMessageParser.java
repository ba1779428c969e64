/*
 * Turns a Firebase messaging Intent into a PushMessage. It returns null when the extras lack a
 * sent time, an app id, or any remaining data.
 */
package app.codec;

import app.config.PushMessage;

import android.content.Intent;
import android.util.ArrayMap;

import com.google.firebase.messaging.Constants;

import java.util.Map;

public class PushMessageParser {
	public final static PushMessage parseMessage(Intent intent) {
		PushMessage message = null;
		if(intent != null && intent.getExtras() != null) {
			ArrayMap<String, String> extraData = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(intent.getExtras());
			
			Long sentTime = null;
			for(String key : intent.getExtras().keySet()) {
				if(key.equals("google.sent_time")) {
					sentTime = (Long) intent.getExtras().get("google.sent_time");
				}
		    }

		    if(sentTime != null) {
		    	Map<String, String> data = new ArrayMap<>();

		    	Integer appId = null;
		    	// "#appid" is parsed into the id, "#user" is dropped, and every other
		    	// developer-defined key is copied into data. A non-numeric "#appid" throws
		    	// NumberFormatException.
		    	for(Map.Entry<String, String> entry : extraData.entrySet()) {
		    		if(entry.getKey().equals("#appid")) {
		    			appId = Integer.valueOf(entry.getValue());
		    		} else if(!entry.getKey().equals("#user")) {
		    			data.put(entry.getKey(), entry.getValue());
		    		}
		    	}

		    	if(appId != null && !data.isEmpty()) {
		    		message = new PushMessage(appId, sentTime, null, null, data);
		    	}
		    }
		}

		return message;
	}
}
