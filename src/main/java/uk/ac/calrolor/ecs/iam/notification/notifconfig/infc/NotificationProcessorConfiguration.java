/*
 * Loads processor settings from a file, a named resource or a stream, then answers dotted keys
 * such as service_inf.url or subscriber.name; the tests show a missing file or resource raising
 * NotificationProcessorException.
 */
package uk.ac.calrolor.ecs.iam.notification.notifconfig.infc;

import java.io.File;
import java.io.InputStream;

import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;

/**
 * Loads and holds the configuration details of the notification processor.
 */
public interface NotificationProcessorConfiguration {

	public String getConfigValue(String key);

	public void loadConfigurationDetails(File file) throws NotificationProcessorException;

	public void loadConfigurationDetails(String fileName) throws NotificationProcessorException;

	public void loadConfigurationDetails(InputStream is) throws NotificationProcessorException;
}
