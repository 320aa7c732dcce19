package notificationservice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import uk.ac.calrolor.ecs.iam.notification.generated.Client;
import uk.ac.calrolor.ecs.iam.notification.generated.Message;
import uk.ac.calrolor.ecs.iam.notification.generated.NotificationServiceLocator;
import uk.ac.calrolor.ecs.iam.notification.generated.ServiceBrowser;
import uk.ac.calrolor.ecs.iam.notification.generated.Subscriber;

/**
 * STAND-IN for the notification service, which cannot be had here: a small
 * working replacement that serves the Subscriber and ServiceBrowser ports on
 * Axis's SimpleAxisServer, for the tests and for trying the library by hand.
 * Axis makes a new object for each request, so the state is static.
 */
public class NotificationServiceStandIn implements Subscriber, ServiceBrowser {

	private static final String SERVICE = "provider=\"java:RPC\"><parameter name=\"className\" value=\""
			+ NotificationServiceStandIn.class.getName() + "\"/><parameter name=\"allowedMethods\" value=\"";

	private static final String WSDD = "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
			+ " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\" xmlns:n=\""
			+ NotificationServiceLocator.NAMESPACE + "\">"
			+ "<service name=\"Subscriber\" " + SERVICE
			+ "register getMessages subscribe unsubscribe unregisterInterest\"/></service>"
			+ "<service name=\"ServiceBrowser\" " + SERVICE + "isClientRegistered\"/></service>"
			+ "<beanMapping qname=\"n:Client\" languageSpecificType=\"java:" + Client.class.getName() + "\"/>"
			+ "<beanMapping qname=\"n:Message\" languageSpecificType=\"java:" + Message.class.getName() + "\"/>"
			+ "</deployment>";

	/** Registered clients by name. */
	private static final Map clients = new HashMap();

	/** Messages of each topic, in the order published. */
	private static final Map topics = new HashMap();

	/** How many of a topic's messages a subscriber has fetched, by "subscriber/topic". */
	private static final Map fetched = new HashMap();

	/** The callback url of each push subscription, by "subscriber/topic". */
	public static final Map callbacks = new HashMap();

	/** The expiry of each push subscription in epoch milliseconds, by "subscriber/topic". */
	public static final Map expiries = new HashMap();

	public static SimpleAxisServer start(int port) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new XMLStringProvider(WSDD));
		server.setServerSocket(new ServerSocket(port));
		server.start();
		return server;
	}

	/**
	 * Starts the service on port args[0], else 8080, and publishes each line
	 * "TOPIC TEXT..." of standard input.
	 */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Notification service stand-in listening; publish with lines: TOPIC TEXT");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			int space = line.indexOf(' ');
			if (space > 0)
				publish(line.substring(0, space), line.substring(space + 1));
		}
	}

	/** The publishing side of the service. */
	public static void publish(String topicName, String text) {
		Message message = new Message();
		message.setContent(text);
		messagesOf(topicName).add(message);
		System.out.println("published to " + topicName + ": " + text);
	}

	private static List messagesOf(String topicName) {
		List messages = (List) topics.get(topicName);
		if (messages == null) {
			messages = new ArrayList();
			topics.put(topicName, messages);
		}
		return messages;
	}

	private static String registeredKey(String subscriberName, String topicName) throws RemoteException {
		if (!clients.containsKey(subscriberName))
			throw new RemoteException("Subscriber " + subscriberName + " is not registered");
		return subscriberName + "/" + topicName;
	}

	public boolean isClientRegistered(String name) {
		return clients.containsKey(name);
	}

	public void register(Client client) {
		clients.put(client.getName(), client);
		System.out.println("registered " + client.getName());
	}

	public Message[] getMessages(String subscriberName, String topicName) throws RemoteException {
		String key = registeredKey(subscriberName, topicName);
		List messages = messagesOf(topicName);
		Integer count = (Integer) fetched.get(key);
		int from = count == null ? 0 : count.intValue();
		fetched.put(key, new Integer(messages.size()));
		return (Message[]) messages.subList(from, messages.size()).toArray(new Message[0]);
	}

	public void subscribe(String subscriberName, String topicName, String callbackUrl, long expiry)
			throws RemoteException {
		String key = registeredKey(subscriberName, topicName);
		callbacks.put(key, callbackUrl);
		expiries.put(key, new Long(expiry));
		System.out.println("subscribed " + key + " callback " + callbackUrl + " until " + new Date(expiry));
	}

	public void unsubscribe(String subscriberName, String topicName) throws RemoteException {
		String key = registeredKey(subscriberName, topicName);
		callbacks.remove(key);
		expiries.remove(key);
		System.out.println("unsubscribed " + key);
	}

	public void unregisterInterest(String subscriberName, String topicName) throws RemoteException {
		String key = registeredKey(subscriberName, topicName);
		fetched.remove(key);
		System.out.println("interest dropped " + key);
	}
}
