/*
 * Maps IssueField keys to inputs of a parsed issue form and writes values into the form's
 * FormParams. registerField finds each input through FieldLayoutDetector and records the key's
 * input name, the option values of select-like inputs, and whether the key is required. setField
 * and setListField check values against those options and mark required keys as set, and validate
 * throws when a required key was never set. fromForm registers the standard fields and collects
 * labels of customfield and labels inputs, to which matchesList writes lists. fillForm registers
 * required keys, lets a listener fill them, then validates.
 */
package jira.client;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.jdom.Content;
import org.jdom.Element;

public class IssueFormModel implements IssueFields {

  /**
   * Every set, clear and add call writes the form's values here.
   */
  private final FormParams issueSession;
  /**
   * IssueField&rarr;jira_field_name
   */
  private final Map fieldNames;
  /**
   * IssueField&rarr;List<String>
   */
  private final Map fieldOptions;
  /**
   * Keys registered with required=true; only these get the null and option checks and change
   * tracking in the setters.
   */
  private final Set requiredFields;
  /**
   * Input name to cleaned label text, which may be null; its keys decide which names matchesList
   * accepts.
   */
  private final Map customFieldLabels;
  /**
   * default date format
   */
  private final DateFormat dateFormat;
  /**
   * The format dates are written into the issue form with.
   */
  private DateFormat userDateFormat;
  /**
   * Created lazily by markChanged, so it stays null until a required key is set.
   */
  private Set changedFields;

  public IssueFormModel(FormParams issueSession, AuthContext authContext) {
    this.issueSession = issueSession;

    // Default format; userDateFormat stays null until setDateFormat, which falls back to this
    // default when given null.
    dateFormat = authContext.get(AttributeKeys.DATE_FORMAT);

    fieldNames = Collections15.hashMap();
    fieldOptions = Collections15.hashMap();
    requiredFields = Collections15.hashSet();
    customFieldLabels = Collections15.hashMap();
  }

  @Override
  public Set getRequiredKeys() {
    // Read-only view of every registered key, required or not.
    return Collections.unmodifiableSet(fieldNames.keySet());
  }

  @Override
  public Map getValues() {
    // Returns the internal map of key to option-value list itself.
    return fieldOptions;
  }

  @Override
  public boolean hasField(IssueField issueField) {
    return requiredFields.contains(issueField);
  }

  @Override
  public Map getChanges() {
    return Collections.unmodifiableMap(customFieldLabels);
  }

  @Override
  public void setDateFormat(DateFormat format) {
    userDateFormat = Util.NN(format, dateFormat);
  }

  @Override
  public void setField(IssueField key, Object value) {
    // An unregistered key only trips the assert, so with assertions disabled the call does
    // nothing.
    String fieldID = (String) fieldNames.get(key);
    if (fieldID != null) {
      String val;

      // The estimate alias is formatted from an Integer, Date-valued keys go through
      // userDateFormat, and everything else through String.valueOf; only the last branch turns
      // null into null directly.
      if (key == IssueField.estimateSecondsAlias) {
        val = FieldKeyUtil.formatEstimate((Integer) value);
      } else if (Date.class.equals(key.getValueClass())) {
        val = FieldKeyUtil.formatDate((Date) value, userDateFormat, key);
      } else {
        val = value != null ? String.valueOf(value) : null;
      }

      // Only for required keys: null is rejected, and the formatted string must equal one of the
      // recorded options when an option list exists. Non-required keys are written unchecked.
      if (hasField(key)) {
        if (value == null) {
          throw new MissingVisibilityException("issue", key);
        } else {
          List options = (List) fieldOptions.get(key);
          if (options != null) {
            if (!options.contains(val)) {
              throwInvalidOption(key, fieldID, val, options);
            }
          }
          markChanged(key);
        }
      }

      // Non-required keys are written even when the value is null.
      issueSession.setValue(fieldID, val);
    } else {
      assert false : key;
    }
  }

  @Override
  public void setListField(IssueField key, List values) {
    String fieldName = (String) fieldNames.get(key);
    if (fieldName != null) {
      List options = (List) fieldOptions.get(key);
      // With no recorded options, every value of a required key fails below, while values of a
      // non-required key are still written after a warning.
      if (options == null) {
        options = Collections.emptyList();
        Log.warn("FP: no options for " + key);
      }

      boolean required = hasField(key);
      if (required && values == null) {
        throw new MissingVisibilityException("issue", key);
      }

      // Clearing first makes the call a replacement. A null list on a non-required key leaves the
      // input empty, and an empty list on a required key still counts as set.
      issueSession.clear(fieldName);
      if (values != null) {
        for (Iterator vs = values.iterator(); vs.hasNext();) {
          Object v = vs.next();

          String val = String.valueOf(v);
          if (!options.contains(val)) {
            Log.warn("cannot set " + fieldName + " to [" + v + "]: no such option is offered by server");
            // Unknown values on non-required keys are logged and still added.
            if (required) {
              throwInvalidOption(key, fieldName, val, options);
            }
          }

          issueSession.addValue(fieldName, val);
        }
      }

      if (required) {
        markChanged(key);
      }

    } else {
      assert false : key;
    }
  }

  @Override
  public boolean matchesList(String fieldName, List values) {
    if (customFieldLabels.containsKey(fieldName)) {
      issueSession.setValues(fieldName, values);
      return true;
    } else {
      return false;
    }
  }

  private static void throwInvalidOption(IssueField key, String fieldName, String val, List options) {
    String message = "cannot set " + fieldName + " to " + val + ": no such option is offered by server";
    // Builds the title from the key's lowercased name with underscores as spaces, so a name
    // "FIX_VERSION" gives "fix version".
    String fieldTitle = Util.lower(key.getName()).replaceAll("_", " ");
    throw new JiraUploadException(
      "cannot upload changes: " + message,
      "Invalid " + fieldTitle,
      "Cannot Upload Issue " + fieldTitle +
        "\n\n" + message + "\nAvailable options:\n" + options,
      ErrorCategory.INVALID_DATA);
  }

  private void markChanged(IssueField key) {
    Set changed;
    if (changedFields != null)
      changed = changedFields;
    else
      changedFields = changed = Collections15.hashSet(requiredFields.size());
    changed.add(key);
  }

  public void validate() {
    // Reports one required key that was never marked changed; which one depends on set iteration
    // order.
    Set invalid = CollectionUtil.subtract(requiredFields, changedFields);
    if (!invalid.isEmpty()) {
      throw new MissingVisibilityException("issue", (TypedKey) IterableUtils.first(invalid));
    }
  }

  public static IssueFormModel fromForm(Form form, AuthContext authContext) {
    IssueFormModel model = new IssueFormModel(form.getParams(), authContext);

    Element root = form.getFormElement();
    // Passing a locator limits detection to that one kind of input, while null (reporter,
    // assignee) tries every detector. None of these are required, so absent inputs are skipped
    // quietly.
    model.addField(root, "summary", IssueField.summary, FieldLocator.TEXT_INPUT);
    model.addField(root, "priority", IssueField.priorityId, FieldLocator.SELECT);
    model.addField(root, "security", IssueField.securityId, FieldLocator.SELECT);
    model.addField(root, "resolution", IssueField.resolutionId, FieldLocator.SELECT);
    model.addField(root, "environment", IssueField.environment, FieldLocator.TEXT_AREA);
    model.addField(root, "timetracking", IssueField.estimateSecondsAlias, FieldLocator.TEXT_INPUT);
    model.addField(root, "description", IssueField.description, FieldLocator.TEXT_AREA);

    model.addField(root, "reporter", IssueField.reporterUser, null);
    model.addField(root, "assignee", IssueField.assigneeUser, null);
    model.addField(root, "duedate", IssueField.due, FieldLocator.TEXT_INPUT);

    model.addField(root, "components", IssueField.componentIds, FieldLocator.MULTI_SELECT);
    model.addField(root, "versions", IssueField.versionIds, FieldLocator.MULTI_SELECT);
    model.addField(root, "fixVersions", IssueField.fixedVersionIds, FieldLocator.MULTI_SELECT);

    // Scans every descendant element, not just direct children. The first input, select or
    // textarea with a given customfield* or labels name supplies the label, and later ones with
    // the same name are ignored.
    for (Iterator iter = root.getDescendants(); iter.hasNext();) {
      Content o = (Content) iter.next();
      if (!(o instanceof Element))
        continue;
      Element x = (Element) o;
      String elemName = x.getName();
      if ("input".equalsIgnoreCase(elemName) || "select".equalsIgnoreCase(elemName) || "textarea".equalsIgnoreCase(elemName)) {
        String inputName = HtmlUtils.getAttribute(x, "name", null, false);
        if (inputName != null && (inputName.startsWith("customfield") || inputName.equals("labels"))) {
          if (!model.customFieldLabels.containsKey(inputName)) {
            model.customFieldLabels.put(inputName, findFieldLabel(x));
          }
        }
      }
    }

    return model;
  }

  public static void fillForm(Form form, AuthContext authContext, IssueLoadListener listener, DateRange ... specs) {
    IssueFormModel model = new IssueFormModel(form.getParams(), authContext);

    Element root = form.getFormElement();
    for (int i = 0; i < specs.length; i++) {
      DateRange spec = specs[i];
      // Each spec is required and has its options read, so an input missing from the form throws
      // ClientException before the listener runs.
      model.registerField(root, (String) spec.getSecond(), (IssueField) spec.getFirst(), null, true, false);
    }
    // The listener is expected to call the setters; validate then throws for any registered key it
    // did not set.
    listener.onEvent(model);
    model.validate();
  }

  public static DateRange createSpec(IssueField key, String inputName) {
    // fillForm reads getFirst as the key and getSecond as the input name.
    return DateRange.of(key, inputName);
  }

  private void addField(Element root, String inputName, IssueField key, FieldLocator alternative) {
    registerField(root, inputName, key, alternative, false, false);
  }

  /**
   * Candidate locators, passed to detect in this order when no alternative is given.
   */
  private static final List DETECTORS = Collections15.arrayList(
    FieldLocator.TEXT_INPUT,
    FieldLocator.SELECT,
    FieldLocator.MULTI_SELECT,
    FieldLocator.TEXT_AREA,
    FieldLocator.RADIO_BUTTONS,
    FieldLocator.CHECKBOXES);
  /**
   * Compared with the whole class attribute string, so a different order or extra class will not
   * match. Matching inputs keep no option list, which skips option checks in the setters.
   */
  private static final List INLINE_EDITOR_CLASSES = Collections15.arrayList(
    "single-user-picker js-assignee-picker",
    "single-user-picker js-default-user-picker",
    "multi-select long-field hidden edit-labels-inline");

  public IssueFormModel registerField(Element root, String inputName, IssueField key, FieldLocator alternative, boolean required, boolean noOptions) {
    FieldLocator loc = (FieldLocator) new FieldLayoutDetector(this, root, inputName).detect(
      alternative != null ? Collections.singletonList(alternative) : DETECTORS
    );
    if (loc != null) {
      fieldNames.put(key, inputName);
      // noOptions skips option capture; otherwise the options are read from the element the chosen
      // locator finds.
      if (!noOptions && loc.hasOptions()) {
        Element option = loc.find(root, inputName);
        String cls = HtmlUtils.getAttribute(option, "class", "", false);
        if (!INLINE_EDITOR_CLASSES.contains(cls))
          fieldOptions.put(key, FormParser.getOptionValues(option));
      }
      if (required) {
        requiredFields.add(key);
      }
    } else {
      // An input that is not found is ignored unless the key is required.
      if (required)
        throw new ClientException(inputName + " not found", key + " was not found on " + root);
    }
    return this;
  }

  public static boolean hasOption(Element root, String optionName, String dependency) {
    Element radioGroup = FieldLocator.MULTI_SELECT.find(root, optionName);
    // Looks for a multi-select first, then a select. With neither present, true is returned so the
    // absence does not block; otherwise the result is whether dependency is among the option
    // values.
    if (radioGroup == null)
      radioGroup = FieldLocator.SELECT.find(root, optionName);
    if (radioGroup == null)
      return true;
    return FormParser.getOptionValues(radioGroup).contains(dependency);
  }

  /**
   * Searches the enclosing cell for label elements first, then legend. Only an element marked
   * required is returned cleaned, so inputs without a required marker get a null label.
   */
  private static String findFieldLabel(Element input) {
    Element cell = findFieldCell(input);
    if (cell == null)
      return null;
    String[] labelTags = {"label", "legend"};
    for (int i = 0; i < labelTags.length; i++) {
      String tag = labelTags[i];
      for (Iterator labels = HtmlUtils.iterateDescendants(cell, tag); labels.hasNext();) {
        Element label = (Element) labels.next();
        if (isRequiredElement(label))
          return cleanLabel(label);
      }
    }
    return null;
  }

  /**
   * Tries a field-group ancestor, then a field-set-group ancestor, then the enclosing tr when the
   * input sits in a td; null if none apply.
   */
  private static Element findFieldCell(Element input) {
    Element row = HtmlUtils.findAncestor(input, ClientSupport.FIELD_GROUP_ELEMENT, 1);
    if (row == null)
      row = HtmlUtils.findAncestor(input, ClientSupport.FIELD_SET_GROUP_ELEMENT, 2);
    if (row == null && HtmlUtils.findParent(input, "td") != null)
      row = HtmlUtils.findParent(input, "tr");
    return row;
  }

  private static boolean isRequiredElement(Element label) {
    if (FormParser.hasClass(label, "required"))
      return true;
    for (Iterator spans = HtmlUtils.iterateDescendants(label, "span"); spans.hasNext();) {
      Element span = (Element) spans.next();
      if (FormParser.hasClass(span, "required") || FormParser.hasClass(span, "icon-required"))
        return true;
    }
    return false;
  }

  /**
   * Strips a leading '*', trailing colons and a trailing "Required", in that order; for example
   * "*Summary: Required" becomes "Summary".
   */
  private static String cleanLabel(Element required) {
    String s = HtmlUtils.getText(required);
    if (s.startsWith("*"))
      s = s.substring(1).trim();
    if (s.endsWith(":"))
      s = StringUtil.substringBeforeLast(s, ":").trim();
    if (s.endsWith("Required"))
      s = StringUtil.substringBeforeLast(s, "Required").trim();
    if (s.endsWith(":"))
      s = StringUtil.substringBeforeLast(s, ":").trim();
    return s;
  }
}
