/*
 * Exercises SubscribeProcessorImpl over SOAP against NotificationServiceStandIn on an embedded
 * SimpleAxisServer: tests publish into the service directly, then check what the processor fetched
 * or which subscriptions reached its callbacks and expiries maps, keyed "subscriber/topic".
 */
package uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import notificationservice.NotificationServiceStandIn;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;
import uk.ac.calrolor.ecs.iam.notification.generated.Message;
import uk.ac.calrolor.ecs.iam.notification.notifconfig.impl.NotificationProcessorConfigurationImpl;
import uk.ac.calrolor.ecs.iam.notification.notifconfig.infc.NotificationProcessorConfiguration;
import uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.infc.SubscribeProcessor;

/**
 * Runs the subscribe processor's jobs against the notification service
 * stand-in, started on the port of processorconfig.xml's url.
 */
public class SubscribeProcessorImplTest {

	private static SimpleAxisServer server;

	private static SubscribeProcessor processor;

	private static String subscriber;

	private static String topic;

	@BeforeClass
	public static void startService() throws Exception {
		NotificationProcessorConfiguration configuration = NotificationProcessorConfigurationImpl.getInstance();
		configuration.loadConfigurationDetails("processorconfig.xml");
		subscriber = configuration.getConfigValue("subscriber.name");
		topic = configuration.getConfigValue("subscriber.topic.name");
		// The url must carry an explicit port: URL.getPort returns -1 otherwise, which
		// ServerSocket rejects.
		server = NotificationServiceStandIn.start(new URL(configuration.getConfigValue("service_inf.url")).getPort());
		processor = SubscribeProcessorImpl.getInstance();
	}

	@AfterClass
	public static void stopService() {
		server.stop();
	}

	@Test
	public void fetchesEachPublishedMessageOnce() throws Exception {
		NotificationServiceStandIn.publish(topic, "first");
		NotificationServiceStandIn.publish(topic, "second");
		// The first fetch returns both messages in publish order; it can only succeed if the
		// processor registered the subscriber first, since the service refuses getMessages for
		// unknown names, as the next line confirms.
		assertEquals(Arrays.asList(new String[] { "first", "second" }), new ArrayList(processor.getStringMessages()));
		assertTrue(new NotificationServiceStandIn().isClientRegistered(subscriber));
		// Empty now: the service remembers how many messages this subscriber/topic pair has
		// fetched and returns only newer ones.
		assertTrue(processor.getStringMessages().isEmpty());

		NotificationServiceStandIn.publish("OtherTopic", "other");
		// OtherSubscriber was never registered by the test, so this also shows the two-argument
		// form registering the named subscriber.
		Message[] messages = processor.getMessages("OtherSubscriber", "OtherTopic");
		assertEquals(1, messages.length);
		assertEquals("other", messages[0].getContent());

		NotificationServiceStandIn.publish(topic, "third");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures printMessages output; the finally restores System.out even if the call throws,
		// so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			processor.printMessages();
		} finally {
			System.setOut(out);
		}
		// First and second were already fetched, so third is the one new message; the captured
		// text doubles as the failure message.
		assertTrue(printed.toString(), printed.toString().contains(" Message retrieved : third"));
	}

	@Test
	public void emailSubscriptionStoresSmtpCallbackAndRejectsInvalidAddress() throws Exception {
		processor.triggerEmailNotifications("reader@example.org");
		// An email subscription reaches the service as the callback SMTP| plus the address, under
		// the configured pair.
		assertEquals("SMTP|reader@example.org", NotificationServiceStandIn.callbacks.get(subscriber + "/" + topic));
		// The expiry sent is later than now, so the subscription is not already expired.
		assertTrue(((Long) NotificationServiceStandIn.expiries.get(subscriber + "/" + topic)).longValue() > System
				.currentTimeMillis());
		try {
			processor.triggerEmailNotifications("Mailer", "MailTopic", "not an address");
			fail("an invalid address must throw");
		} catch (NotificationProcessorException expected) {
		}
		assertFalse(NotificationServiceStandIn.callbacks.containsKey("Mailer/MailTopic"));
	}

	@Test
	public void webServiceSubscriptionStoresBuiltCallback() throws Exception {
		processor.triggerWebServiceNotifications("WsSubscriber", "WsTopic", "Svc", "urn:x", "Port",
				"http://callback/wsdl", "http://callback/end", "notify");
		assertEquals("Svc|urn:x|Port|http://callback/wsdl|http://callback/end|notify",
				NotificationServiceStandIn.callbacks.get("WsSubscriber/WsTopic"));
	}

	@Test
	public void unsubscribeDropsSubscriptionAndFailsForUnknownSubscriber() throws Exception {
		// Subscribing first gets Leaver registered, since the service only unsubscribes registered
		// names.
		processor.triggerEmailNotifications("Leaver", "LeaveTopic", "leaver@example.org");
		processor.unsubscribe("Leaver", "LeaveTopic");
		assertFalse(NotificationServiceStandIn.callbacks.containsKey("Leaver/LeaveTopic"));
		try {
			// The service rejects names it never registered with a RemoteException, which must
			// reach the caller as NotificationProcessorException.
			processor.unsubscribe("Nobody", "LeaveTopic");
			fail("a subscriber never registered must throw");
		} catch (NotificationProcessorException expected) {
		}
	}
}
