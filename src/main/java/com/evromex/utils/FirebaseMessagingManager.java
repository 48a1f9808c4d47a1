/*
 * Receives Firebase Cloud Messaging callbacks and routes each incoming message. Messages whose
 * origin is "helpshift" go to the Helpshift SDK, and only while the game activity is not resumed.
 * Other messages appear as system notifications when the game is not in front. Each of them is
 * also recorded in PushEventsStore with its push type, campaign id and whether it was shown. New
 * registration tokens are passed to SmashActivity.
 */
package com.evromex.utils;

import com.evromex.rumblestars.HelpshiftManager;
import com.evromex.rumblestars.PushEventsStore;
import com.evromex.rumblestars.PushNotificationManager;
import com.evromex.rumblestars.SmashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;

import java.util.Map;

public class FirebaseMessagingManager extends FirebaseMessagingService {

	private boolean showPushNotification(RemoteMessage remoteMessage) {
		boolean displayed = false;
		String title = null;
		String text = null;
		Map<String, String> data = remoteMessage.getData();

		// The notification part of the message.
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification != null) {
			// Get notification content.
			title = notification.getTitle();
			text = notification.getBody();
		} else {
			// Get notification content from the data part of the message.
			text =  data.get("data");
		}
		
		// Don't display empty notifications.
		if ((text != null) && (!text.isEmpty()) ) {
			// Push type and campaign id come from the data map in both cases and pass through
			// PushEventsStore.parseInt.
			String pushType = data.get(PushNotificationManager.EXTRA_PUSH_TYPE);
			String campaignId = data.get(PushNotificationManager.EXTRA_CAMPAIGN_ID);

			displayed = PushNotificationManager.showNotification(this, title, text, PushEventsStore.parseInt(pushType), PushEventsStore.parseInt(campaignId));
		}

		return displayed;
	}

	private void handleHelpshiftMessage(RemoteMessage remoteMessage) {
		if (HelpshiftManager.isInstalled()) {
			try {
				Map<String, String> data = remoteMessage.getData();
				Helpshift.handlePush(data);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
	}

	@Override
	public void onMessageSent(String messageId) {
		super.onMessageSent(messageId);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		
		SmashActivity smashActivity = SmashActivity.getInstance();
		// A missing activity counts as not visible, so messages that arrive with no running
		// activity are still shown.
		boolean fcmApplicationVisible = (smashActivity != null) && smashActivity.isResumed();
		String origin = remoteMessage.getData().get("origin");

		if ((origin != null) && origin.equals("helpshift")) {
			if (!fcmApplicationVisible)
				handleHelpshiftMessage(remoteMessage);
		} else {
			// While the game is in front nothing is shown, but the event is still logged with
			// displayed 0.
			boolean displayed = !fcmApplicationVisible ? showPushNotification(remoteMessage) : false;
			PushEventsStore.append(this, 1, PushEventsStore.parseInt(remoteMessage.getData().get(PushNotificationManager.EXTRA_PUSH_TYPE)), 
									PushEventsStore.parseInt(remoteMessage.getData().get(PushNotificationManager.EXTRA_CAMPAIGN_ID)), displayed ? 1 : 0);
		}
	}

	/**
	 * Called when there is an error sending message.
	 */
	@Override
	public void onSendError(String messageId, Exception exception) {
		super.onSendError(messageId, exception);
	}

	@Override
	public void onNewToken(String token) {
		// Hand the new registration token to the game.
		SmashActivity.onNewFirebaseRegistrationToken(token);
	}
}
