package uk.ac.calrolor.ecs.iam.notification.generated;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * The Axis client of the notification service. Each call of a port goes out
 * as an rpc/encoded SOAP call named after the method.
 */
public class NotificationServiceLocator extends Service implements
		NotificationService {

	/** The namespace of the Client and Message types on the wire. */
	public static final String NAMESPACE = "urn:notification";

	public NotificationServiceLocator() {
		TypeMapping mapping = getTypeMappingRegistry().getDefaultTypeMapping();
		registerBean(mapping, Client.class, "Client");
		registerBean(mapping, Message.class, "Message");
	}

	private static void registerBean(TypeMapping mapping, Class type, String name) {
		QName qname = new QName(NAMESPACE, name);
		mapping.register(type, qname, new BeanSerializerFactory(type, qname),
				new BeanDeserializerFactory(type, qname));
	}

	public Subscriber getSubscriber(URL url) throws ServiceException {
		return (Subscriber) getPort(url.toString(), Subscriber.class);
	}

	public ServiceBrowser getServiceBrowser(URL url) throws ServiceException {
		return (ServiceBrowser) getPort(url.toString(), ServiceBrowser.class);
	}
}
