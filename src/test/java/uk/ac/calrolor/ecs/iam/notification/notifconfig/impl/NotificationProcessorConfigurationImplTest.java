/*
 * Loads NotificationProcessorConfigurationImpl from a file that sets every key, and checks that
 * missing inputs fail with NotificationProcessorException, both directly and through DynamicProxy.
 */
package uk.ac.calrolor.ecs.iam.notification.notifconfig.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import uk.ac.calrolor.ecs.iam.notification.dynamicproxy.DynamicProxy;
import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;
import uk.ac.calrolor.ecs.iam.notification.notifconfig.infc.NotificationProcessorConfiguration;

public class NotificationProcessorConfigurationImplTest {

	@Test
	public void loadsEveryKeyOfAllThreeSections() throws Exception {
		NotificationProcessorConfiguration configuration = NotificationProcessorConfigurationImpl.getInstance();
		configuration.loadConfigurationDetails(new File("src/test/resources/allsections.xml"));
		// Pairs of key and expected value; the first dotted part of each key is one of the three
		// sections service_inf, publisher and subscriber.
		String[][] expected = { { "service_inf.host", "svchost" },
				{ "service_inf.url", "http://svchost:9/axis/services/NotificationService" },
				{ "publisher.topic.name", "PubTopic" }, { "publisher.topic.metadata", "pub meta" },
				{ "publisher.name", "Pub" }, { "subscriber.name", "Sub" },
				{ "subscriber.topic.name", "SubTopic" }, { "subscriber.topic.metadata", "sub meta" } };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i][1], configuration.getConfigValue(expected[i][0]));
	}

	@Test
	public void missingFileAndMissingResourceThrow() throws Exception {
		try {
			// Only NotificationProcessorException is caught, so any other exception type escapes
			// and fails the test.
			NotificationProcessorConfigurationImpl.getInstance().loadConfigurationDetails(new File("no-such-file.xml"));
			fail("a missing file must throw");
		} catch (NotificationProcessorException expected) {
		}
		// A second, separate instance made by DynamicProxy through the no-argument constructor;
		// the handler rethrows the target's own exception, so the checked exception arrives as
		// itself rather than wrapped in an UndeclaredThrowableException.
		NotificationProcessorConfiguration proxied = (NotificationProcessorConfiguration) DynamicProxy
				.newInstance(NotificationProcessorConfigurationImpl.class.getName());
		try {
			proxied.loadConfigurationDetails("no-such-resource.xml");
			fail("a missing resource must throw");
		} catch (NotificationProcessorException expected) {
		}
	}
}
