/*
 * Application-side client of the notification service's Subscriber port: fetching a topic's
 * messages on demand, as Message objects, content strings or printed lines, and setting up or
 * dropping push delivery to an email address or a web service callback. Each operation has a short
 * form without subscriber and topic; the tests show it acting for the configuration's
 * subscriber.name and subscriber.topic.name.
 */
package uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.infc;

import java.util.Collection;

import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;
import uk.ac.calrolor.ecs.iam.notification.generated.Message;

/**
 * The Subscribe processor that an Application uses to fetch messages and to
 * subscribe to topics.
 */
public interface SubscribeProcessor {

	public Message[] getMessages(String subscriberName, String topicName)
			throws NotificationProcessorException;

	public Message[] getMessages() throws NotificationProcessorException;

	public Collection getStringMessages(String subscriberName, String topicName)
			throws NotificationProcessorException;

	public Collection getStringMessages() throws NotificationProcessorException;

	public void printMessages(String subscriberName, String topicName)
			throws NotificationProcessorException;

	public void printMessages() throws NotificationProcessorException;

	/**
	 * The tests show an invalid address raising NotificationProcessorException with no
	 * subscription stored, and a valid one stored as the callback SMTP| followed by the address.
	 */
	public void triggerEmailNotifications(String subscriberName,
			String topicName, String emailAddress)
			throws NotificationProcessorException;

	public void triggerEmailNotifications(String emailAddress)
			throws NotificationProcessorException;

	public void triggerWebServiceNotifications(String subscriberName,
			String topicName, String serviceName, String nameSpace,
			String wsdlPort, String wsdlUrl, String endPointUrl,
			String callbackOperationName) throws NotificationProcessorException;

	public void triggerWebServiceNotifications(String serviceName,
			String nameSpace, String wsdlPort, String wsdlUrl,
			String endPointUrl, String callbackOperationName)
			throws NotificationProcessorException;

	public void unsubscribe(String subscriberName, String topicName)
			throws NotificationProcessorException;

	public void unsubscribe() throws NotificationProcessorException;
}
