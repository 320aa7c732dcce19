/*
 * JavaBean sent by the Subscriber port's register call; NotificationServiceLocator maps it to the
 * Client type of its namespace, and Axis's bean serializer reads and fills it through these getter
 * and setter pairs.
 */
package uk.ac.calrolor.ecs.iam.notification.generated;

/**
 * A client registered with the notification service.
 */
public class Client {

	private String name;

	private String description;

	private String routingInfo;

	private String bindingInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRoutingInfo() {
		return routingInfo;
	}

	public void setRoutingInfo(String routingInfo) {
		this.routingInfo = routingInfo;
	}

	public String getBindingInfo() {
		return bindingInfo;
	}

	public void setBindingInfo(String bindingInfo) {
		this.bindingInfo = bindingInfo;
	}
}
