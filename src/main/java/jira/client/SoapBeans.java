/*
 * Decodes and encodes the JIRA SOAP beans as ConfigBase key records, acting as both Serializer and
 * Deserializer of Apache SOAP. The static block builds TYPES, one instance per bean type holding
 * its qualified name, record class and a flat table of property-name and key pairs; createRegistry
 * then registers every instance. On reading, unmarshall follows multi-references, creates an empty
 * record and sets each known child under its key after convert fits the value to the key's class.
 * On writing, marshall emits only the properties whose keys the record holds. Bean-namespace types
 * without an entry fall back to UNKNOWN.
 */
package jira.client;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The JIRA SOAP beans (RemoteIssue, RemoteVersion...) as key records: each bean type is read into,
 * and written from, one ConfigBase class, property by property through a table of keys. Properties
 * without a key are skipped; unknown bean types are read as empty MiscKeys.
 */
class SoapBeans implements Serializer, Deserializer {
  /**
   * Registration order: createRegistry offers a serializer only for the first entry of each record
   * class, so moving an entry can change which property table writes that class.
   */
  private static final List TYPES = Collections15.arrayList();
  /**
   * Has an empty property table, so unmarshall still resolves references and null markers but sets
   * no key, giving an empty MiscKeys record.
   */
  private static final SoapBeans UNKNOWN = new SoapBeans(null, MiscKeys.class, new Object[0]);

  static {
    // Types that are also sent come first: the first type of a class names it on the wire.
    type("RemoteIssue", IssueFieldKeys.class, new Object[] {
      "id", IssueFieldKeys.ISSUE_BASE_KEY, "key", IssueFieldKeys.ISSUE_KEY_KEY,
      "project", IssueFieldKeys.PROJECT_KEY_KEY, "type", IssueFieldKeys.TYPE_KEY,
      "summary", IssueFieldKeys.SUMMARY_KEY, "description", IssueFieldKeys.DESCRIPTION_KEY,
      "environment", IssueFieldKeys.ENVIRONMENT_KEY, "assignee", IssueFieldKeys.ASSIGNEE_KEY,
      "reporter", IssueFieldKeys.REPORTER_KEY, "priority", IssueFieldKeys.PRIORITY_KEY,
      "status", IssueFieldKeys.STATUS_KEY, "resolution", IssueFieldKeys.RESOLUTION_KEY,
      "created", IssueFieldKeys.CREATED_KEY, "updated", IssueFieldKeys.UPDATED_KEY,
      "duedate", IssueFieldKeys.DUE_KEY, "votes", IssueFieldKeys.VOTES_KEY,
      "affectsVersions", IssueFieldKeys.AFFECTS_VERSIONS_KEY, "fixVersions", IssueFieldKeys.FIX_VERSIONS_KEY,
      "components", IssueFieldKeys.COMPONENTS_KEY, "customFieldValues", IssueFieldKeys.CUSTOM_FIELD_VALUES_KEY,
      "attachmentNames", IssueFieldKeys.ATTACHMENT_NAMES_KEY});
    type("RemoteVersion", VersionKeys.class, new Object[] {
      "id", VersionKeys.idKey, "name", VersionKeys.nameKey, "archived", VersionKeys.archived,
      "released", VersionKeys.released, "releaseDate", VersionKeys.releaseDate, "sequence", VersionKeys.sequence});
    type("RemoteComponent", VisibilityKeys.class, new Object[] {"id", VisibilityKeys.idKey, "name", VisibilityKeys.nameKey});
    // The values property decodes as an array; convert rebuilds it element by element when the
    // key's class is an array type.
    type("RemoteCustomFieldValue", CustomFieldKeys.class, new Object[] {
      "customfieldId", CustomFieldKeys.customFieldIdKey, "key", CustomFieldKeys.cfvKey, "values", CustomFieldKeys.cfvValues});
    type("RemoteFieldValue", FieldKeys.class, new Object[] {"id", FieldKeys.FIELD_ID_KEY, "values", FieldKeys.FIELD_VALUES_KEY});
    type("RemoteComment", CommentProperties.class, new Object[] {
      "id", CommentProperties.idKey, "body", CommentProperties.body, "groupLevel", CommentProperties.level,
      "roleLevel", CommentProperties.roleLevel, "author", CommentProperties.author,
      "created", CommentProperties.timePerformedDate, "updateAuthor", CommentProperties.updateAuthor,
      "updated", CommentProperties.updated});
    type("RemoteWorklog", WorklogKeys.class, new Object[] {
      "id", WorklogKeys.worklogId, "startDate", WorklogKeys.startDate, "timeSpent", WorklogKeys.timeSpent,
      "timeSpentInSeconds", WorklogKeys.timeSpentSeconds, "comment", WorklogKeys.worklogComment,
      "author", WorklogKeys.worklogAuthor, "updateAuthor", WorklogKeys.worklogUpdateAuthor,
      "created", WorklogKeys.worklogCreated, "updated", WorklogKeys.worklogUpdated,
      "groupLevel", WorklogKeys.worklogGroupLevel, "roleLevelId", WorklogKeys.worklogRoleLevelId});
    // read only
    type("RemoteNamedObject", DerivedIssueKeys.class, new Object[] {"id", IssueKeyGroup.idKey, "name", IssueKeyGroup.nameKey});
    type("RemoteField", CustomFieldTypes.class, new Object[] {"id", IssueKeyGroup.idKey, "name", IssueKeyGroup.nameKey});
    // serverTime holds a nested RemoteTimeInfo bean, which readValue decodes through the registry
    // into a ServerTimeKeys record before it is stored.
    type("RemoteServerInfo", ServerInfoKeys.class, new Object[] {
      "baseUrl", ServerInfoKeys.baseUrl, "buildDate", ServerInfoKeys.buildDate, "buildNumber", ServerInfoKeys.buildNumber,
      "edition", ServerInfoKeys.edition, "version", ServerInfoKeys.serverVersion, "serverTime", ServerInfoKeys.serverTimeInfo});
    type("RemoteTimeInfo", ServerTimeKeys.class, new Object[] {
      "serverTime", ServerTimeKeys.serverTime, "timeZoneId", ServerTimeKeys.serverTimezone});
    type("RemoteConfiguration", ProjectOptionKeys.class, new Object[] {
      "allowAttachments", ProjectOptionKeys.allowAttachments, "allowIssueLinking", ProjectOptionKeys.allowIssueLinking,
      "allowSubTasks", ProjectOptionKeys.allowSubTasks, "allowTimeTracking", ProjectOptionKeys.allowTimeTracking,
      "allowUnassignedIssues", ProjectOptionKeys.allowUnassignedIssues, "allowVoting", ProjectOptionKeys.allowVoting,
      "allowWatching", ProjectOptionKeys.allowWatching});
    // the project name goes under both the name key and projectName, which the HTML loader fills
    type("RemoteProject", ProjectKeys.class, new Object[] {
      "id", ProjectKeys.idKey, "key", ProjectKeys.projectKey, "name", ProjectKeys.nameKey, "name", ProjectKeys.projectName,
      "lead", ProjectKeys.leadUser, "projectUrl", ProjectKeys.projectSiteUrl, "url", ProjectKeys.projectUrl});
    // Shared four-pair table for the simple constant types; the entries below that need one more
    // property append it with concat.
    Object[] constant = {"id", ProjectContextKeys.idKey, "name", ProjectContextKeys.nameKey,
      "description", ProjectContextKeys.descriptionKey, "icon", ProjectContextKeys.iconUrl};
    // concat of the 8-element constant table and the 2-element color pair gives 10 elements, that
    // is five pairs.
    type("RemotePriority", ColorKeys.class, concat(constant, new Object[] {"color", ColorKeys.colorKey}));
    type("RemoteStatus", ExtraServerKeys.class, constant);
    type("RemoteResolution", SupplementaryKeys.class, constant);
    type("RemoteIssueType", SubtaskKeys.class, concat(constant, new Object[] {"subTask", SubtaskKeys.SUBTASK_KEY}));
    type("RemoteSecurityLevel", ProjectContextKeys.class, constant);
    type("RemoteFilter", FilterKeys.class, new Object[] {
      "id", IssueKeyGroup.idKey, "name", IssueKeyGroup.nameKey, "description", FilterKeys.BASE_KEY,
      "author", FilterKeys.AUTHOR_FILTER_KEY, "project", FilterKeys.PROJECT_FILTER_KEY, "xml", FilterKeys.XML_KEY});
    type("RemoteProjectRole", RoleKeys.class, new Object[] {
      "id", RoleKeys.roleId, "name", RoleKeys.nameKey, "description", RoleKeys.roleName});
    // SchemeKeys keeps the id under its schemeName key and the name under schemeId
    Object[] scheme = {"id", SchemeKeys.schemeName, "name", SchemeKeys.schemeId,
      "description", SchemeKeys.schemeDescription, "type", SchemeKeys.schemeType};
    // Both scheme types use SchemeKeys, and RemoteScheme is its first entry, so only RemoteScheme
    // registers a serializer; RemotePermissionScheme is registered for reading only.
    type("RemoteScheme", SchemeKeys.class, scheme);
    type("RemotePermissionScheme", SchemeKeys.class, scheme);
  }

  /**
   * Null only for UNKNOWN, which is never put into TYPES.
   */
  private final QName qname;
  /**
   * Must be a ConfigBase with a no-argument constructor, since unmarshall creates instances by
   * reflection.
   */
  private final Class recordClass;
  /**
   * Pairs of property name and key.
   */
  private final Object[] properties;

  private SoapBeans(QName qname, Class recordClass, Object[] properties) {
    this.qname = qname;
    this.recordClass = recordClass;
    this.properties = properties;
  }

  /**
   * Appends to TYPES, so the order of calls in the static block is the registration order.
   */
  private static void type(String name, Class recordClass, Object[] properties) {
    TYPES.add(new SoapBeans(new QName(SoapFieldMapping.BEANS_NAMESPACE, name), recordClass, properties));
  }

  /**
   * Copies a then b into a new array; both inputs have even length, so the property and key pairs
   * stay aligned.
   */
  private static Object[] concat(Object[] a, Object[] b) {
    Object[] r = new Object[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /**
   * A registry that knows the bean types; an unknown type of the beans namespace reads as MiscKeys.
   */
  public static SOAPMappingRegistry createRegistry() {
    SOAPMappingRegistry registry = new SOAPMappingRegistry() {
      protected Deserializer queryDeserializer_(QName type, String encodingStyleURI) {
        Deserializer d = super.queryDeserializer_(type, encodingStyleURI);
        // Falls back to UNKNOWN only when nothing is registered and the type is in the beans
        // namespace; other unknown types still get null.
        return d == null && isBean(type) ? UNKNOWN : d;
      }

      protected Class queryJavaType_(QName type, String encodingStyleURI) {
        Class c = super.queryJavaType_(type, encodingStyleURI);
        // The matching Java type for that fallback, so an unregistered bean decodes as MiscKeys.
        return c == null && isBean(type) ? MiscKeys.class : c;
      }
    };
    List seen = Collections15.arrayList();
    for (int i = 0; i < TYPES.size(); i++) {
      SoapBeans t = (SoapBeans) TYPES.get(i);
      boolean first = !seen.contains(t.recordClass);
      seen.add(t.recordClass);
      // Later entries of an already seen record class pass null as the serializer, so they only
      // add a deserializer.
      registry.mapTypes(Constants.NS_URI_SOAP_ENC, t.qname, t.recordClass, first ? t : null, t);
    }
    return registry;
  }

  private static boolean isBean(QName type) {
    // A null type, or one from another namespace, is never treated as a bean.
    return type != null && SoapFieldMapping.BEANS_NAMESPACE.equals(type.getNamespaceURI());
  }

  public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink,
    NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
    // Opens a namespace scope for this element's declarations; the popScope at the end closes it
    // on both the null and the non-null path.
    nsStack.pushScope();
    if (src == null) {
      SoapEncUtils.generateNullStructure(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
    } else {
      // Opens the element named by context; the literal closing tag below must match it.
      SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
      sink.write(StringUtils.lineSeparator);
      ConfigBase record = (ConfigBase) src;
      // A property listed twice, such as the project name, is written once, from the first of its
      // keys the record holds: with only projectName set, name is written from projectName.
      List written = Collections15.arrayList();
      for (int i = 0; i < properties.length; i += 2) {
        String name = (String) properties[i];
        TypedKey key = (TypedKey) properties[i + 1];
        // absent values are left out; the server takes them as null
        if (written.contains(name) || !record.keySet().contains(key))
          continue;
        written.add(name);
        Object value = record.getValue(key);
        // The class for encoding comes from the value itself, else from the key's declared class,
        // else String; for example a null value under a key with no value class goes out as a null
        // String.
        Class type = value != null ? value.getClass() : key.getValueClass() != null ? key.getValueClass() : String.class;
        xjmr.marshall(Constants.NS_URI_SOAP_ENC, type, value, name, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
      }
      sink.write("</" + context + '>');
    }
    nsStack.popScope();
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr,
    SOAPContext ctx) throws IllegalArgumentException
  {
    // Follows an href first, so the null marker and the children are read from the referenced
    // element.
    Element root = resolve((Element) src);
    if (SoapEncUtils.isNull(root))
      return new Bean(recordClass, null);
    ConfigBase record;
    try {
      // Any failure to create the record, such as a missing or inaccessible constructor, is
      // rethrown as IllegalArgumentException.
      record = (ConfigBase) recordClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot create " + recordClass + ": " + e);
    }
    for (Element child = DOMUtils.getFirstChildElement(root); child != null; child = DOMUtils.getNextSiblingElement(child)) {
      // Uses the local name when the DOM is namespace-aware, else the plain tag name.
      String name = child.getLocalName() != null ? child.getLocalName() : child.getTagName();
      Object value = null;
      boolean read = false;
      for (int i = 0; i < properties.length; i += 2) {
        if (!name.equals(properties[i]))
          continue;
        // Decodes the child at most once even when its name matches several pairs; children whose
        // names match no pair are never decoded.
        if (!read) {
          value = readValue(inScopeEncStyle, resolve(child), xjmr, ctx);
          read = true;
        }
        TypedKey key = (TypedKey) properties[i + 1];
        // A null value leaves the key unset, so the record's keySet lacks it and a later marshall
        // omits the property.
        if (value != null)
          record.setValue(key, convert(value, key.getValueClass()));
      }
    }
    return new Bean(recordClass, record);
  }

  private static Object readValue(String encStyle, Element element, XMLJavaMappingRegistry xjmr, SOAPContext ctx) {
    if (SoapEncUtils.isNull(element))
      return null;
    QName type = SoapEncUtils.getTypeQName(element);
    // With no type attribute, an element that has child elements is decoded as an unregistered
    // bean type, which reaches UNKNOWN; a text-only element is decoded as a string.
    if (type == null) {
      // untyped: plain text, or an unknown structure
      if (DOMUtils.getFirstChildElement(element) != null)
        type = new QName(SoapFieldMapping.BEANS_NAMESPACE, "Unknown");
      else
        type = Constants.string2001QName;
    }
    return xjmr.unmarshall(encStyle, type, element, ctx).value;
  }

  /**
   * Follows a multi-reference (href="#id") to the element it names.
   */
  private static Element resolve(Element element) {
    // DOM returns an empty string for a missing attribute, which fails the prefix check, so such
    // elements are returned unchanged.
    String href = element.getAttribute(Constants.ATTR_REFERENCE);
    if (href == null || !href.startsWith("#"))
      return element;
    // Searches the whole document for the id after the '#': an href of "#id3" looks up "id3".
    Element target = DOMUtils.getElementByID(element.getOwnerDocument().getDocumentElement(), href.substring(1));
    if (target == null)
      throw new IllegalArgumentException("no element with id " + href);
    return target;
  }

  /**
   * Fits a decoded value to the key's class: numbers and ids to strings, integers to longs, calendars
   * to dates, arrays to the key's array type.
   */
  private static Object convert(Object value, Class target) {
    // Nothing to convert when the value is null, the key declares no class, or the value already
    // fits.
    if (value == null || target == null || target.isInstance(value))
      return value;
    // Scalars become text, for example the Long 10000 becomes "10000"; arrays are excluded so they
    // reach the array branch.
    if (target == String.class && !value.getClass().isArray())
      return String.valueOf(value);
    if (target == Long.class && value instanceof Number)
      return Long.valueOf(((Number) value).longValue());
    // Narrows via intValue, so a Long above the int range wraps, for example 3000000000 becomes
    // -1294967296.
    if (target == Integer.class && value instanceof Number)
      return Integer.valueOf(((Number) value).intValue());
    if (target == Date.class && value instanceof Calendar)
      return ((Calendar) value).getTime();
    // Builds an array of the key's component type and converts each element recursively, so a
    // decoded Object array of numbers can become a String array.
    if (target.isArray() && value.getClass().isArray()) {
      int n = Array.getLength(value);
      Object array = Array.newInstance(target.getComponentType(), n);
      for (int i = 0; i < n; i++)
        Array.set(array, i, convert(Array.get(value, i), target.getComponentType()));
      return array;
    }
    // A value that fits no rule is returned unchanged after the warning.
    Log.warn("soap value " + value + " does not fit " + target.getName());
    return value;
  }
}
