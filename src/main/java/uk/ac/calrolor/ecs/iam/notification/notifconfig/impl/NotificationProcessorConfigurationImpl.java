/*
 * Reads an XML configuration from a file, a classpath resource or a stream, and flattens chosen
 * elements into a static map under dotted keys such as "service_inf.url" or
 * "subscriber.topic.name", which getConfigValue then returns. getInstance creates the one instance
 * lazily, and its constructor gives the map a fresh start. Each load adds or overwrites keys and
 * never removes any. Any parse failure is wrapped in a NotificationProcessorException.
 */
package uk.ac.calrolor.ecs.iam.notification.notifconfig.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.ac.calrolor.ecs.iam.notification.exception.NotificationProcessorException;
import uk.ac.calrolor.ecs.iam.notification.notifconfig.infc.NotificationProcessorConfiguration;

/**
 * This class is the concrete implementation
 * of the NotificationProcessorConfiguration interface and
 * is used to load and hold configuration details
 * related to the notification processor.
 */
public class NotificationProcessorConfigurationImpl implements NotificationProcessorConfiguration {

	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static NotificationProcessorConfiguration configuration;
	/**
	 * Maps each dotted key to the text of its element, and holds only String values. Keys stored
	 * before a failed load stay in the map.
	 */
	private static HashMap configDetails;

	/** Creates a new instance of NotificationProcessorConfigurationImpl 
	 */
	private NotificationProcessorConfigurationImpl() {
		// Before any load has run, every lookup on this empty map returns null.
		configDetails = new HashMap();	
	}
	
	public static NotificationProcessorConfiguration getInstance() {
		if (configuration == null ) {
			configuration = new NotificationProcessorConfigurationImpl();
		}
		return configuration;
	}

	/**
	 * Returns null for a key that no load has stored.
	 */
	public String getConfigValue(String key) {
		return (String)configDetails.get(key);
	}

	/**
	 * The finally block closes the stream even when parsing throws. An IOException from opening or
	 * closing is wrapped with only its toString text, not its stack trace.
	 */
	public void loadConfigurationDetails(File file) throws NotificationProcessorException{
		try {
			InputStream is = new FileInputStream(file);
			try {
				loadConfigurationDetails(is);
			} finally {
				is.close();
			}
		} catch (IOException ex) {
			throw new NotificationProcessorException(ex.toString());
		}
	}

	public void loadConfigurationDetails(String fileName) throws NotificationProcessorException{
		Class c = this.getClass();
		// Class.getResourceAsStream resolves a name without a leading "/" against this class's
		// package. It returns null when nothing is found, and parse then rejects the null stream,
		// which ends as a wrapped exception.
		InputStream configfile = c.getResourceAsStream(fileName);
		// The URL is used only in the printed line below.
		URL url = c.getResource(fileName);
		System.out.println(" config url "+ url);
		loadConfigurationDetails(configfile);
	}

	public void loadConfigurationDetails(InputStream is)throws NotificationProcessorException {
		try {
			DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved while reading the configuration
			docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docbuilder = docfactory.newDocumentBuilder();
			Document doc = docbuilder.parse(is);
			
			// getElementsByTagName finds matching elements at any depth, in document order. If
			// several service_inf elements hold a host, the last one wins.
			NodeList serviceInflist = doc.getElementsByTagName("service_inf");
			if(serviceInflist != null) {
				for(int i =0; i< serviceInflist.getLength(); i++) {
					Node p = serviceInflist.item(i);
					NodeList childNodes = p.getChildNodes();
					if(childNodes != null) {
						for(int j =0; j< childNodes.getLength(); j++) {
							Node n = childNodes.item(j);
							if(n.getNodeType() == Node.ELEMENT_NODE ) {
								final String nodename = n.getNodeName();
								// Takes the text of the element's first child, so
								// <host>mail</host> gives "mail". An empty element has no first
								// child, so this line throws a NullPointerException, which the
								// catch below wraps.
								final String nodevalue =  n.getFirstChild().getNodeValue();
								
								// Names are compared without regard to case, so <HOST> and <host>
								// both fill "service_inf.host". Other element names are skipped.
								if(nodename.equalsIgnoreCase("host"))
									configDetails.put("service_inf.host", nodevalue);
								else if (nodename.equalsIgnoreCase("url"))
									configDetails.put("service_inf.url", nodevalue);
							}
						}
						
					} // end of if
				} // end of for
			} // end of if


			NodeList publisherInflist = doc.getElementsByTagName("publishprocessor_config");
			if(publisherInflist != null) {
				for(int i =0; i< publisherInflist.getLength(); i++) {
					Node p = publisherInflist.item(i);
					NodeList publisherInfchildren = p.getChildNodes();
					if(publisherInfchildren != null) {
						for(int child =0; child< publisherInfchildren.getLength(); child++) {
							final Node publisherInfChild = publisherInfchildren.item(child);
							// Only direct children of publishprocessor_config are tested.
							// Whitespace text nodes are named "#text" and match neither topic nor
							// publisher.
							if(publisherInfChild.getNodeName().equalsIgnoreCase("topic")) {
								final NodeList topicInflist = publisherInfChild.getChildNodes();
								if(topicInflist != null) {
									for(int j =0; j< topicInflist.getLength(); j++) {
										Node n = topicInflist.item(j);
										if(n.getNodeType() == Node.ELEMENT_NODE) {
											final String nodename = n.getNodeName();
											final String nodevalue =  n.getFirstChild().getNodeValue();
											if(nodename.equalsIgnoreCase("name"))
												configDetails.put("publisher.topic.name", nodevalue);
											else if (nodename.equalsIgnoreCase("metadata"))
												configDetails.put("publisher.topic.metadata", nodevalue);
										}
									}
								} // end of if
							}// end of if

							// This test is separate from the topic test rather than an else
							// branch, but one node's name can match only one of the two.
							if(publisherInfChild.getNodeName().equalsIgnoreCase("publisher")) {
								final NodeList publisherlist = publisherInfChild.getChildNodes();
								if(publisherlist != null) {
									for(int j =0; j< publisherlist.getLength(); j++) {
										Node n = publisherlist.item(j);
										if(n.getNodeType() == Node.ELEMENT_NODE) {
											final String nodename = n.getNodeName();
											final String nodevalue =  n.getFirstChild().getNodeValue();
											if(nodename.equalsIgnoreCase("name"))
												configDetails.put("publisher.name", nodevalue);
										}
									}
								} // end of if
							}// end of if
						} // end of for
					} // end of if
				} // end of for
			} // end of if
			
			
			// The subscriber section sits one level deeper than the publisher section. For
			// example,
			// <subscription><subscriber><name>app</name></subscriber><topic><name>t1</name></topic></subscription>
			// stores subscriber.name=app and subscriber.topic.name=t1.
			NodeList subscriberInflist = doc.getElementsByTagName("subscribeprocessor_config");
			if(subscriberInflist != null) {
				for(int i =0; i< subscriberInflist.getLength(); i++) {
					Node p = subscriberInflist.item(i);
					NodeList subscriberInfchildren = p.getChildNodes();
					if(subscriberInfchildren != null) {
						for(int child =0; child< subscriberInfchildren.getLength(); child++) {
							final Node subscriberInfChild = subscriberInfchildren.item(child);
							if(subscriberInfChild.getNodeName().equalsIgnoreCase("subscription")) {
								final NodeList subscriptionInflist = subscriberInfChild.getChildNodes();
								if(subscriptionInflist != null) {
									for(int j =0; j< subscriptionInflist.getLength(); j++) {
										Node subscriptionNode = subscriptionInflist.item(j);
										
										// Only subscriber and topic children of a subscription are
										// read. Any other child is passed over by both tests.
										if(subscriptionNode.getNodeName().equalsIgnoreCase("subscriber")) {
											final NodeList subscriberList = subscriptionNode.getChildNodes();
											if(subscriberList != null) {
												for(int k =0; k< subscriberList.getLength(); k++) {
													final Node n = subscriberList.item(k);
													if(n.getNodeType() == Node.ELEMENT_NODE) {
														final String nodename = n.getNodeName();
														final String nodevalue =  n.getFirstChild().getNodeValue();
														if(nodename.equalsIgnoreCase("name"))
															configDetails.put("subscriber.name", nodevalue);
													} // end of if
												} // end of for
											}
										} // end of if
										
										if(subscriptionNode.getNodeName().equalsIgnoreCase("topic")) {
											final NodeList topicInflist = subscriptionNode.getChildNodes();
											if(topicInflist != null) {
												for(int k =0; k< topicInflist.getLength(); k++) {
													final Node n = topicInflist.item(k);
													if(n.getNodeType() == Node.ELEMENT_NODE) {
														final String nodename = n.getNodeName();
														final String nodevalue =  n.getFirstChild().getNodeValue();
														if(nodename.equalsIgnoreCase("name")) 
															configDetails.put("subscriber.topic.name", nodevalue);
														else if(nodename.equalsIgnoreCase("metadata")) 
															configDetails.put("subscriber.topic.metadata", nodevalue);
													} // end of if
												} // end of for
											} // end of if
										} // end of if
									} // end of for
								} // end of if
							}// end of if
						} // end of for
					} // end of if
				} // end of for 
			} // end of if
		} // end of try
		catch(Exception ex) {
			// The trace is printed to standard error, and the full trace text then becomes the
			// message of the thrown exception.
			ex.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			throw new NotificationProcessorException(sw.toString());
		}
	}
}
