/*
 * Holds the arguments for uploading a list of attachments to one issue key, optionally zipped.
 * When runRequest calls invoke with an AuthRequest, execute builds an AttachmentUpload from them
 * and the facade's store; JiraFacade.addAttachments returns that upload's failed indexes.
 */
package jira.client;

import java.util.List;

class AddAttachmentsTask implements TaskFactory {
  final AuthException callback;
  final String issueKey;
  final List attachments;
  final boolean zipped;
  final JiraFacade facade;

  AddAttachmentsTask(JiraFacade jiraFacade, AuthException exceptionReceiver,
    String issueKey, List attachments, boolean zipped)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.issueKey = issueKey;
    this.attachments = attachments;
    this.zipped = zipped;
  }

  public AttachmentUpload execute(AuthRequest context) {
    return new AttachmentUpload(facade.store, context, callback, issueKey, attachments, zipped);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
