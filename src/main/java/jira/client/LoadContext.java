/*
 * Callback surface through which loaders fetch server pages, report progress and hand back parsed
 * server info, project lists or empty markers.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

import org.jdom.Document;

interface LoadContext {
  void setResult(ServerInfo info);
  void markEmpty(ServerInfoType type);
  ConfigBase[] findItems(Object key);
  void reportProgress(float completion, String currentWork);
  void setProjects(Collection projects);
  String getBaseUrl();
  HttpRequest fetchPage(String path, boolean secure, String name);
  Document fetchNavigator(Integer numCreator, Integer numModifier);
  Document fetchProjectsPage();
  Document fetchCommentPage();
  Form fetchSubmitPage(String pid, List projectListPage);
}
