/*
 * Field model built from a primary source model and an optional secondary one. Its dependency keys
 * are the union of both, and its data source is built by the owning factory from the two. apply
 * passes the data on together with the "recents" and "visibilityLevel" properties of the holder's
 * connection.
 */
package jira.client;

import java.util.HashSet;

import org.almworks.util.detach.Lifespan;

class ParentSupportModel extends AbstractFieldModel {
  final SourceModel primaryModel;
  final SourceModel secondaryModel;
  final ModelFactory owner;

  ParentSupportModel(ModelFactory owner, ValueHolder owner1, Listener listener, SourceModel primaryModel, SourceModel secondary) {
    super(owner1, listener);
    this.owner = owner;
    this.primaryModel = primaryModel;
    this.secondaryModel = secondary;
  }

  protected void collectKeys(final HashSet result) {
    primaryModel.getDependencies().collectInto(result);
    if (secondaryModel != null)
      secondaryModel.getDependencies().collectInto(result);
  }

  protected void apply(Lifespan life, Listener listener, DataSource data, ValueHolder holder, ValueMap cache) {
    IssueHolder issueHolder = (IssueHolder) holder.get(Connections.CONNECTION_KEY);
    // Without a connection holder, the empty property map is sent so the listener is still called.
    listener.accept(data, issueHolder == null ? PropertyMap.EMPTY : issueHolder.getProperties(new String[]{"recents", "visibilityLevel"}));
  }

  protected DataSource createDataSource(Lifespan life, ValueHolder holder, SourceContext context) {
    return owner.createDataSource(life, context, secondaryModel, primaryModel);
  }
}
