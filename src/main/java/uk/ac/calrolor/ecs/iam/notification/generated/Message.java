package uk.ac.calrolor.ecs.iam.notification.generated;

/**
 * A message published to a topic of the notification service.
 */
public class Message {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String toString() {
		return content;
	}
}
