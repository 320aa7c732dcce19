package uk.ac.calrolor.ecs.iam.notification.utils;

/**
 * String helpers of the notification processors.
 */
public class StringParser {

	/**
	 * Replaces the last path segment of the service url by the port name, so
	 * http://host/axis/services/NotificationService and Subscriber give
	 * http://host/axis/services/Subscriber.
	 */
	public static String getPortFromServiceUrl(String serviceUrl, String portName) {
		return serviceUrl.substring(0, serviceUrl.lastIndexOf('/') + 1) + portName;
	}
}
