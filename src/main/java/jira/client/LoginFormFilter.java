/*
 * Accepts a form descriptor only if its type is LOGIN and its fields include one whose lowercased
 * name ends with os_username and another ending with os_password. LoginAction passes it to
 * FormParser.findDescriptor to pick the login form on a page.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Util;

class LoginFormFilter extends ElementFilter {
  final LoginAction login;

  LoginFormFilter(LoginAction loginAction) {
    login = loginAction;
  }

  public boolean isLoginForm(FormDescriptor form) {
    // Non-login form types are rejected before any field is examined.
    if (form.getType() != FormType.LOGIN)
      return false;
    List inputs = form.getFields();
    boolean foundUsername = false;
    boolean foundPassword = false;

    for (Iterator i = inputs.iterator(); i.hasNext();) {
      // Each field is a DateRange whose first element is the field name.
      DateRange input = (DateRange) i.next();
      String name = Util.lower((String) input.getFirst());
      if (name.endsWith("os_username"))
        foundUsername = true;
      else if (name.endsWith("os_password"))
        foundPassword = true;
      // Returns as soon as both names are seen; for example "OS_Username" then "os_password" match
      // after lowercasing.
      if (foundPassword && foundUsername)
        return true;
    }
    return false;
  }

  @Override
  public boolean isAccepted(Object object) {
    FormDescriptor form = (FormDescriptor) object;
    return isLoginForm(form);
  }
}
