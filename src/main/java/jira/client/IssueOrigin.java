/*
 * Enumerates the kinds of request an IssueData can come from; each has a stable integer code,
 * stored in the data, and the set of fields that request fills. Combined origins such as
 * XML_WITH_DETAILS are unions of the simpler sets, and merge picks the origin that covers both
 * inputs when data from two requests is joined.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public enum IssueOrigin {
    EMPTY(0, null),
    XML(1,
        Collections15.setUnion(
            ClientSupport.knownFieldValues,
            Arrays.asList(new IssueField[] {
                IssueField.projectKey,
                IssueField.assigneeUser,
                IssueField.reporterUser,
                IssueField.created,
                IssueField.updated,
                IssueField.due,
                IssueField.resolved,
                IssueField.updatedString,
                IssueField.timeSpentSeconds,
                IssueField.estimateSeconds,
                IssueField.originalEstimateSeconds,
                IssueField.votes,
                IssueField.versions,
                IssueField.fixedVersions,
                IssueField.components,
                IssueField.comments,
                IssueField.customFieldValues,
                IssueField.links,
                IssueField.subtasks,
                IssueField.attachments
            })
        )
    ),
    SOAP_CREATE_ISSUE(2, IssueFieldSets.basicFields),
    SOAP_UPDATE_ISSUE(3, CollectionUtil.union(IssueFieldSets.basicFields, Arrays.asList(IssueField.updated))),

    SOAP_APPLY_WORKFLOW_ACTION(4, IssueFieldSets.basicFields),
    PEEK_AT_ISSUE_PAGES(5, IssueFieldSets.detailFields),
    REQUEST_MISSING_ISSUE_DELETION(6, Collections15.hashSet(new IssueField[] {IssueField.key, IssueField.deleted})),
    /**
     * These unions read the field sets of constants declared earlier, which are already built at
     * this point.
     */
    XML_WITH_DETAILS(7, Collections15.setUnion(XML.getFields(), PEEK_AT_ISSUE_PAGES.getFields())),
    SOAP_WITH_DETAILS(8, Collections15.setUnion(IssueFieldSets.basicFields, PEEK_AT_ISSUE_PAGES.getFields())),
    SOAP_UPDATE_WITH_DETAILS(9, Collections15.setUnion(SOAP_UPDATE_ISSUE.getFields(), PEEK_AT_ISSUE_PAGES.getFields()));

    private final int code;
    private final Set fields;

    public static IssueOrigin[] all() {
        // Returns a fresh array, so a caller's changes do not affect other calls.
        return values().clone();
    }

    public static IssueOrigin parse(String name) {
        return Enum.valueOf(IssueOrigin.class, name);
    }

    IssueOrigin(int code, Set fields) {
        this.code = code;
        this.fields = Collections15.unmodifiableSetCopy(fields);
    }

    public Set getFields() {
        return fields;
    }

    /**
     * Linear scan by code; an unknown code is logged and gives EMPTY.
     */
    public static IssueOrigin fromCode(int code) {
        for (IssueOrigin origin : all())
            if (origin.code == code)
                return origin;
        DebugLog.error(new Object[] {Integer.valueOf(code)});
        return EMPTY;
    }

    public int getCode() {
        return code;
    }

    public boolean hasFields(Collection fields) {
        return this.fields.containsAll(fields);
    }

    /**
     * True when alt's fields include all of this origin's fields; an origin always covers itself
     * and null never covers.
     */
    public boolean isCoveredBy(IssueOrigin alt) {
        if(this == alt)
            return true;
        if(alt == null)
            return false;
        return alt.fields.containsAll(fields);
    }

    public IssueOrigin merge(IssueOrigin newOrigin) {
        // Orders the pair by enum order, so first is the earlier constant.
        List list = Collections15.sortedArrayList(new IssueOrigin[]{this, newOrigin});
        IssueOrigin first = (IssueOrigin) list.get(0);
        IssueOrigin last = (IssueOrigin) list.get(1);
        // Example: SOAP_CREATE_ISSUE merged with SOAP_UPDATE_ISSUE returns SOAP_UPDATE_ISSUE,
        // since both hold basicFields, which already includes updated, and the earlier is covered
        // by the later.
        if(first.isCoveredBy(last))
            return last;
        if(last.isCoveredBy(first))
            return first;
        // When neither covers the other, the fixed pairs below name a combined origin;
        // PEEK_AT_ISSUE_PAGES with XML gives XML_WITH_DETAILS.
        if(last == PEEK_AT_ISSUE_PAGES)
            switch(first) {
                case XML:
                    return XML_WITH_DETAILS;
                case SOAP_CREATE_ISSUE:
                case SOAP_APPLY_WORKFLOW_ACTION:
                    return SOAP_WITH_DETAILS;
                case SOAP_UPDATE_ISSUE:
                    return SOAP_UPDATE_WITH_DETAILS;
                default:
            }
        else if(first == XML) {
            if(last == SOAP_WITH_DETAILS || last == SOAP_UPDATE_WITH_DETAILS)
                return XML_WITH_DETAILS;
        }
        // Any other pair is logged and the receiver is returned unchanged.
        DebugLog.error("Cannot merge issue from these origins", this, newOrigin);
        return this;
    }
}
