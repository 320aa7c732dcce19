package uk.ac.calrolor.ecs.iam.notification.exception;

/**
 * Thrown by the notification processors when the configuration cannot be
 * loaded or a call to the notification service fails.
 */
public class NotificationProcessorException extends Exception {

	public NotificationProcessorException(String message) {
		super(message);
	}
}
