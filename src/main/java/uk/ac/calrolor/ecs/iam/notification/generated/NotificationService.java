/*
 * Typed port lookup; NotificationServiceLocator implements each getter with Axis getPort on the
 * given URL.
 */
package uk.ac.calrolor.ecs.iam.notification.generated;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * The notification service and its ports.
 */
public interface NotificationService extends Service {

	public Subscriber getSubscriber(URL url) throws ServiceException;

	public ServiceBrowser getServiceBrowser(URL url) throws ServiceException;
}
