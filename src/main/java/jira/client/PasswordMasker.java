/*
 * Hides the value of the first os_password parameter in a query string, for example
 * "u=a&os_password=x&b=2" becomes "u=a&os_password=***&b=2".
 */
package jira.client;

public class PasswordMasker implements TextMasker {
	public static final PasswordMasker INSTANCE = new PasswordMasker();
	private static final String PASSWORD_PARAM = "os_password=";

	public String mask(String query) {
		int s = query.indexOf(PASSWORD_PARAM);
		if(s < 0) {
			return query;
		}
		s += PASSWORD_PARAM.length();
		// With no following '&', the password runs to the end and everything after the marker is
		// dropped.
		final int e = query.indexOf('&', s);
		StringBuffer sb = new StringBuffer();
		sb.append(query.substring(0, s));
		sb.append("***");
		if(e >= 0) {
			sb.append(query.substring(e));
		}
		return sb.toString();
	}
}
