/*
 * Command-line front end that takes one command from args[0], calls the matching
 * SubscribeProcessor method and turns any failure into a message on standard error and exit status
 * 1.
 */
import uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.impl.SubscribeProcessorImpl;
import uk.ac.calrolor.ecs.iam.notification.subscribeprocessor.infc.SubscribeProcessor;

/**
 * An application's use of the subscribe processor, one command a run:
 * messages [SUBSCRIBER TOPIC], email ADDRESS [SUBSCRIBER TOPIC],
 * webservice SERVICE NAMESPACE PORT WSDLURL ENDPOINT OPERATION [SUBSCRIBER TOPIC],
 * unsubscribe [SUBSCRIBER TOPIC].
 */
public class SubscribeExample {

	public static void main(String[] args) throws Exception {
		try {
			SubscribeProcessor processor = SubscribeProcessorImpl.getInstance();
			// With no arguments the command is empty and falls through to the unknown-command
			// exception.
			String command = args.length > 0 ? args[0] : "";
			if (command.equals("messages") && args.length == 3)
				processor.printMessages(args[1], args[2]);
			else if (command.equals("messages"))
				processor.printMessages();
			else if (command.equals("email") && args.length == 4)
				processor.triggerEmailNotifications(args[2], args[3], args[1]);
			else if (command.equals("email"))
				processor.triggerEmailNotifications(args[1]);
			else if (command.equals("webservice") && args.length == 9)
				processor.triggerWebServiceNotifications(args[7], args[8], args[1], args[2], args[3], args[4],
						args[5], args[6]);
			else if (command.equals("webservice"))
				processor.triggerWebServiceNotifications(args[1], args[2], args[3], args[4], args[5], args[6]);
			else if (command.equals("unsubscribe") && args.length == 3)
				processor.unsubscribe(args[1], args[2]);
			else if (command.equals("unsubscribe"))
				processor.unsubscribe();
			else
				throw new IllegalArgumentException("unknown command: " + command);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
	}
}
