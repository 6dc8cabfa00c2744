/*
 * Declares workflow items, each tied to a project and an issue type, with a set of fields, a list
 * of mandatory fields and a target status reference.
 */
package jira.client;

public class WorkflowSchema {
	public static final LinkAttribute workflowIdAttribute = LinkAttribute.id("workflow.id", null);	
	public static final LinkAttribute projectAttribute = LinkAttribute.ref("workflow.project", null);
	public static final LinkAttribute issueTypeAttribute = LinkAttribute.ref("workflow.issueType", null);
	public static final LinkAttribute nameAttribute = LinkAttribute.text("workflow.name", (MasterAttribute) null);
	public static final LinkAttribute fieldsAttribute = LinkAttribute.set("workflow.fields", null);
	public static final LinkAttribute mandatoryFieldsAttribute = LinkAttribute.list("workflow.mandatoryFields", null);
	public static final LinkAttribute targetStatusAttribute = LinkAttribute.ref("workflow.targetStatus", null);
	/**
	 * The key is the workflow id, project and issue type together, so one workflow id can recur
	 * under different project and issue type pairs.
	 */
	public static final MasterAttribute workflowType = MasterAttribute.begin("types.workflow")
		.put(Constraints.key, Constraints.of(true, workflowIdAttribute, projectAttribute, issueTypeAttribute))
		.build();
}
