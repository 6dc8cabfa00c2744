/*
 * Defers building an AddAttachmentAction until a request context exists. JiraFacade.addAttachment
 * stores the issue id, file and display name here. runRequest later calls invoke with an
 * AuthRequest, and execute combines it with the facade's shared store.
 */
package jira.client;

import java.io.File;

class AddAttachmentTask implements TaskFactory {
  final AuthException callback;
  final int issueId;
  final File file;
  final String fileName;
  final JiraFacade facade;

  AddAttachmentTask(JiraFacade jiraFacade, AuthException exceptionReceiver,
    int issueId, File file, String fileName)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.issueId = issueId;
    this.file = file;
    this.fileName = fileName;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return new AddAttachmentAction(facade.store, context, callback, issueId, file, fileName);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
