package uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import uk.ac.calrolor.ecs.iam.notification.dynamicproxy.DynamicProxy;
import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;
import uk.ac.calrolor.ecs.iam.notification.generated.Client;
import uk.ac.calrolor.ecs.iam.notification.generated.Message;
import uk.ac.calrolor.ecs.iam.notification.generated.NotificationService;
import uk.ac.calrolor.ecs.iam.notification.generated.NotificationServiceLocator;
import uk.ac.calrolor.ecs.iam.notification.generated.ServiceBrowser;
import uk.ac.calrolor.ecs.iam.notification.generated.Subscriber;
import uk.ac.calrolor.ecs.iam.notification.notifconfig.infc.NotificationProcessorConfiguration;
import uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.infc.SubscribeProcessor;
import uk.ac.calrolor.ecs.iam.notification.utils.StringParser;
import uk.ac.calrolor.ecs.iam.notification.utils.Validator;

/**
 * This class is a concrete implementation of the Subscribe processor that is
 * used for subscribing to various topics as required by an Application.
 * 
 * There are methods provided to subscribe to events using email and using
 * callback web services.
 * 
 * This implementation requires the notification service to be running while
 * using this processor.
 */
public class SubscribeProcessorImpl implements SubscribeProcessor {

	private static SubscribeProcessor subscribeProcessor;

	/**
	 * The configuration and the service stubs below are static, so they are shared by every
	 * instance and replaced on each construction.
	 */
	private static NotificationProcessorConfiguration configuration;

	private DynamicProxy proxy;

	static private Subscriber subscriber;

	static private String subscriberAddress;

	static private ServiceBrowser serviceBrowser;

	static private NotificationService ns;

	/**
	 * Creates a new instance of SubscribeProcessorImpl
	 * 
	 * @throws Exception
	 */
	private SubscribeProcessorImpl() throws Exception {
		// The configuration is created by class name and must load processorconfig.xml before
		// service_inf.url is read below. The file is looked up as a resource relative to the
		// configuration object's class.
		configuration = (NotificationProcessorConfiguration) proxy
				.newInstance("uk.ac.calrolor.ecs.iam.notification.notifconfig.impl.NotificationProcessorConfigurationImpl");
		configuration.loadConfigurationDetails("processorconfig.xml");
		ns = new NotificationServiceLocator();

		final String nsURL = configuration.getConfigValue("service_inf.url");

		// Both port URLs are derived from the same service URL, using the port names Subscriber
		// and ServiceBrowser. A malformed result throws MalformedURLException out of getInstance.
		final URL subscriberURL = new URL(StringParser.getPortFromServiceUrl(
				nsURL, "Subscriber"));
		subscriber = ns.getSubscriber(subscriberURL);

		final URL serviceBrowserURL = new URL(StringParser
				.getPortFromServiceUrl(nsURL, "ServiceBrowser"));
		serviceBrowser = ns.getServiceBrowser(serviceBrowserURL);
	}

	public static SubscribeProcessor getInstance() throws Exception {
		// If construction throws, the field stays null and the next call repeats the whole setup,
		// including loading the configuration again.
		if (subscribeProcessor == null)
			subscribeProcessor = new SubscribeProcessorImpl();

		return subscribeProcessor;
	}

	/**
	 * The registration check is a remote call made before every fetch and every push subscription.
	 * The client is registered only when the service reports it as not registered.
	 */
	private void registerSubscriber(String subscriberName) throws Exception {

		// 1. Check if the subscriber is registered

		boolean isRegistered = serviceBrowser.isClientRegistered(subscriberName);

		if (!isRegistered) {
			// If the subscriber is not registered, register the subscriber
			Client subscriberClient = new Client();
			subscriberClient.setName(subscriberName);
			subscriberClient
					.setDescription("Default Publisher for publishing Workflow events");
			subscriberClient
					.setRoutingInfo("Default routing info for workflow publisher");
			subscriberClient
					.setBindingInfo("Default binding info for workflow publisher");
			subscriber.register(subscriberClient);
		}
	}

	// ////////////////////////////////////////////////////////
	// METHODS CALLED BY EXTERNAL APPLICATONS
	// ///////////////////////////////////////////////////////

	public Message[] getMessages(String subscriberName, String topicName)
			throws NotificationProcessorException {
		Message[] messages = null;
		try {
			registerSubscriber(subscriberName);
			messages = subscriber.getMessages(subscriberName, topicName);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
		return messages;
	}

	/**
	 * This is a convenience method that will be invoked by the application to
	 * get messages. This method uses the configured subscriber and topic from
	 * the processor.
	 * 
	 * @return Message[] an array of messages
	 * @throws NotificationProcessorException
	 */
	public Message[] getMessages() throws NotificationProcessorException {
		// An exception from the inner call is wrapped again, so the message holds the trace text
		// of an exception whose own message is already a trace.
		try {
			return getMessages(getConfiguredSubscriber(),
					getConfiguredTopic());
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}

	/**
	 * Messages are converted in the order the service returned them. An empty array gives an empty
	 * list.
	 */
	public Collection getStringMessages(String subscriberName, String topicName)
			throws NotificationProcessorException {
		Collection stringMessages = new ArrayList();
		final Message[] messages = getMessages(subscriberName, topicName);
		for (int i = 0; i < messages.length; i++) {
			final String stringMessage = messages[i].toString();
			stringMessages.add(stringMessage);
		}
		return stringMessages;

	}

	/**
	 * This is a convenience method that will be invoked by the application to
	 * get messages. This method uses the configured subscriber and topic from
	 * the processor. This method returns a collection of Messages in String
	 * format.
	 * 
	 * @return Collection the messages as Strings
	 * @throws NotificationProcessorException
	 */
	public Collection getStringMessages() throws NotificationProcessorException {
		try {
			return getStringMessages(getConfiguredSubscriber(),
					getConfiguredTopic());
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}


	public void printMessages(String subscriberName, String topicName) throws NotificationProcessorException {
		Collection msgs = getStringMessages(subscriberName, topicName);
		if (msgs != null) {
			Iterator itr = msgs.iterator();
			while (itr.hasNext()) {
				String message = (String) itr.next();
				System.out.println(" Message retrieved : " + message);
			}
		}
	}


	public void printMessages() throws NotificationProcessorException{
		try
		{
			printMessages(getConfiguredSubscriber(), getConfiguredTopic());
		}
		catch(Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}
	
	
	
	// convenience methods

	/**
	 * This method uses the configured property "subscriber.name" in the
	 * configuration to read the subscriber.
	 * 
	 * @return String The subscriber name
	 * @throws Exception
	 */
	private String getConfiguredSubscriber() throws Exception {
		return configuration.getConfigValue("subscriber.name");
	}

	/**
	 * This method uses the configured property "subscriber.topic.name" in the
	 * configuration to read the topic.
	 * 
	 * @return String The topic
	 * @throws Exception
	 */
	private String getConfiguredTopic() throws Exception {
		return configuration.getConfigValue("subscriber.topic.name");
	}

	public void triggerEmailNotifications(String subscriberName,
			String topicName, String emailAddress)
			throws NotificationProcessorException {
		String callbackUrl = null;
		boolean isValidEmail = Validator.isValidEmailAddress(emailAddress);
		// Validation comes first and sits outside the try, so an invalid address fails with this
		// fixed message and is never wrapped. It is checked before any null names are resolved.
		if (isValidEmail == false) {
			throw new NotificationProcessorException(
					" Invalid email address ");
		}

		try {
			// if null, get the configured subscriber
			if (subscriberName == null)
				subscriberName = getConfiguredSubscriber();
			// if null, use the configured topic
			if (topicName == null)
				topicName = getConfiguredTopic();

			StringBuffer sbuf = new StringBuffer();
			// Constructing the callback url String
			sbuf.append("SMTP").append("|").append(emailAddress);
			// callbackUrl is the text SMTP, a vertical bar, then the address exactly as given.
			callbackUrl = sbuf.toString();
			registerPushSubscription(subscriberName, topicName, callbackUrl);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}

	/**
	 * This is a convenience method that will be invoked by the application to
	 * trigger notification events. This method allows the application to
	 * trigger email notifications events. The configured subscriber and topic
	 * will be used.
	 * 
	 * @param emailAddress
	 *            - The email address where the notification messages will be
	 *            sent.
	 * @throws NotificationProcessorException
	 */
	public void triggerEmailNotifications(String emailAddress)
			throws NotificationProcessorException {
		try {
			// The configured values may be null if they are absent from the configuration. The
			// delegate's own null substitution then reads the same keys again and cannot fill
			// them.
			triggerEmailNotifications(getConfiguredSubscriber(),
					getConfiguredTopic(), emailAddress);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}

	/**
	 * This method allows the application to trigger web service notification
	 * events.
	 * 
	 * @param subscriberName -
	 *            name of the subscriber
	 * @param topicName -
	 *            name of the topic
	 * @param serviceName -
	 *            name of the service that will receive event notifications
	 * @param nameSpace -
	 *            wsdl namespace
	 * @param wsdlPort -
	 *            wsdl port where the service listens
	 * @param wsdlUrl -
	 *            wsdl url
	 * @param endPointUrl -
	 *            endpoint url
	 * @param callbackOperationName -
	 *            the operation name of the callback web service
	 * @throws NotificationProcessorException
	 */
	public void triggerWebServiceNotifications(String subscriberName,
			String topicName, String serviceName, String nameSpace,
			String wsdlPort, String wsdlUrl, String endPointUrl,
			String callbackOperationName) throws NotificationProcessorException {

		try {
			// Unlike the email path, null subscriber or topic names are passed on unchanged rather
			// than replaced by configured values.
			String callbackUrl = constructWebServiceUrl(serviceName, nameSpace,
					wsdlPort, wsdlUrl, endPointUrl, callbackOperationName);
			registerPushSubscription(subscriberName, topicName, callbackUrl);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}

	}

	/**
	 * This method allows the application to trigger web service notification
	 * events using callback parameters from the processor. This method uses the
	 * configured subscriber and topic from the processor.
	 * 
	 * @param serviceName -
	 *            name of the service that will receive event notifications
	 * @param nameSpace -
	 *            wsdl namespace
	 * @param wsdlPort -
	 *            wsdl port where the service listens
	 * @param wsdlUrl -
	 *            wsdl url
	 * @param endPointUrl -
	 *            endpoint url
	 * @param callbackOperationName -
	 *            the operation name of the callback web service
	 * @throws NotificationProcessorException
	 */
	public void triggerWebServiceNotifications(String serviceName,
			String nameSpace, String wsdlPort, String wsdlUrl,
			String endPointUrl, String callbackOperationName)
			throws NotificationProcessorException {
		try {
			triggerWebServiceNotifications(getConfiguredSubscriber(),
					getConfiguredTopic(), serviceName, nameSpace, wsdlPort,
					wsdlUrl, endPointUrl, callbackOperationName);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}


	private String constructWebServiceUrl(String serviceName, String nameSpace,
			String wsdlPort, String wsdlUrl, String endPointUrl,
			String callbackOperationName) {
		StringBuffer sbuf = new StringBuffer();
		// The parts are joined by vertical bars, as in the e-mail callback, so serviceName "Svc"
		// and nameSpace "urn:x" give "Svc|urn:x|" followed by the rest. A null part is appended
		// as the text null.
		sbuf.append(serviceName).append("|").append(nameSpace).append("|")
				.append(wsdlPort).append("|").append(wsdlUrl).append("|").append(
						endPointUrl).append("|").append(callbackOperationName);
		return sbuf.toString();
	}

	/**
	 * Registration must come first so the subscriber exists when subscribe is called. Both calls
	 * go through the shared static Subscriber stub.
	 */
	private void registerPushSubscription(String subscriberName,
			String topicName, String callbackUrl) throws Exception {

		// This holds an absolute expiry time in epoch milliseconds, not a duration. It is the
		// current time plus 1708667904 ms, which is about 19.8 days after the call.
		final long expiryInMillis = System.currentTimeMillis() + 1708667904L;
		// 1. Register the subscriber
		registerSubscriber(subscriberName);
		// 2. Subscribe to the topic using a callback url
		subscriber.subscribe(subscriberName, topicName, callbackUrl,
				expiryInMillis);
	}

	/**
	 * Unsubscribes to the topic and subscriber
	 * 
	 * @param subscriberName
	 * @param topicName
	 * @throws NotificationProcessorException
	 */
	public void unsubscribe(String subscriberName, String topicName)
			throws NotificationProcessorException {
		try {
			// if null, get the configured subscriber
			if (subscriberName == null)
				subscriberName = getConfiguredSubscriber();
			// if null, use the configured topic
			if (topicName == null)
				topicName = getConfiguredTopic();

			// unregisterInterest is not attempted if unsubscribe throws. Both calls use the names
			// after null substitution.
			subscriber.unsubscribe(subscriberName, topicName);
			subscriber.unregisterInterest(subscriberName, topicName);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}

	/**
	 * Unsubscribes to the configured topic and subscriber.
	 * 
	 * @throws NotificationProcessorException
	 */
	public void unsubscribe() throws NotificationProcessorException {
		try {
			unsubscribe(getConfiguredSubscriber(), getConfiguredTopic());
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}

}
