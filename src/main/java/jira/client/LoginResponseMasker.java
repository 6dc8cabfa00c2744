/*
 * Replaces the content of in1 elements with asterisks while inside a login element, so logged SOAP
 * text hides credentials. A depth counter kept across calls goes up for input that holds the login
 * open tag and down for input that holds the close tag. Outside a login, and for input with no in1
 * tag, the text comes back unchanged.
 */
package jira.client;

public class LoginResponseMasker implements TextMasker {
  public static final TextMasker INSTANCE = new LoginResponseMasker();

  public static final String LOGIN_OPEN_TAG = "<ns1:login ";
  public static final String LOGIN_CLOSE_TAG = "</ns1:login>";
  public static final String IN1_OPEN_TAG = "<in1";
  public static final String IN1_CLOSE_TAG = "</in1>";

  private int loginDepth = 0;

  public String mask(String input) {
    return maskCredentials(input);
  }

  private String maskCredentials(String input) {
    if (input.indexOf(LOGIN_OPEN_TAG) >= 0) {
      loginDepth++;
    }

    if (loginDepth <= 0) {
      return input;
    }

    // The chunk that holds the close tag is still masked, because the depth check above has
    // already passed.
    if (loginDepth > 0 && input.indexOf(LOGIN_CLOSE_TAG) >= 0) {
      loginDepth--;
    }

    if (input.indexOf(IN1_OPEN_TAG) < 0) {
      return input;
    }

    int lastIndex = 0;
    StringBuffer output = null;

    int length = input.length();
    int openIn1Length = IN1_OPEN_TAG.length();
    int closeIn1Length = IN1_CLOSE_TAG.length();
    while (lastIndex < length) {
      int index1 = input.indexOf(IN1_OPEN_TAG, lastIndex);
      if (index1 < 0) {
        break;
      }
      int firstIndex = input.indexOf('>', index1 + openIn1Length);
      if (firstIndex < 0) {
        break;
      }
      ++firstIndex;
      int endIndex = input.indexOf(IN1_CLOSE_TAG, firstIndex);
      if (endIndex < 0) {
        break;
      }
      int index2 = endIndex + closeIn1Length;
      if (output == null) {
        output = new StringBuffer(length);
      }
      // Example: <in1 a="b">secret</in1> becomes <in1 a="b">******</in1>; an unclosed tag stops
      // the scan, and the rest is copied as it is.
      output.append(input.substring(lastIndex, firstIndex));
      for (int i = firstIndex; i < endIndex; i++) {
        output.append('*');
      }
      output.append(input.substring(endIndex, index2));
      
      lastIndex = index2;
    }
    if (output == null)
      return input;
    if(lastIndex < length) {
      output.append(input.substring(lastIndex));
    }
    return output.toString();
  }
}
