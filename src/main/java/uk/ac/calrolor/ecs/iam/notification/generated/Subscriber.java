/*
 * Remote calls of the Subscriber port. In NotificationServiceStandIn every call but register fails
 * for an unregistered name, getMessages returns only messages that pair has not fetched yet, and
 * unregisterInterest resets that count.
 */
package uk.ac.calrolor.ecs.iam.notification.generated;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Subscriber port of the notification service.
 */
public interface Subscriber extends Remote {

	public void register(Client client) throws RemoteException;

	public Message[] getMessages(String subscriberName, String topicName)
			throws RemoteException;

	public void subscribe(String subscriberName, String topicName,
			String callbackUrl, long expiry) throws RemoteException;

	public void unsubscribe(String subscriberName, String topicName)
			throws RemoteException;

	public void unregisterInterest(String subscriberName, String topicName)
			throws RemoteException;
}
