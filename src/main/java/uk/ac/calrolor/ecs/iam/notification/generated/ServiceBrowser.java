package uk.ac.calrolor.ecs.iam.notification.generated;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The ServiceBrowser port of the notification service.
 */
public interface ServiceBrowser extends Remote {

	public boolean isClientRegistered(String name) throws RemoteException;
}
