package uk.ac.calrolor.ecs.iam.notification.utils;

/**
 * Checks of the values that applications hand to the notification processors.
 */
public class Validator {

	/**
	 * True for one @ between a non-empty local part and a domain that holds a
	 * dot, with no white space; false otherwise and for null.
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		if (emailAddress == null)
			return false;
		int at = emailAddress.indexOf('@');
		if (at < 1 || at != emailAddress.lastIndexOf('@'))
			return false;
		for (int i = 0; i < emailAddress.length(); i++) {
			if (Character.isWhitespace(emailAddress.charAt(i)))
				return false;
		}
		return emailAddress.indexOf('.', at) != -1;
	}
}
