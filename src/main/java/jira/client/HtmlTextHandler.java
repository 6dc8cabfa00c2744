/*
 * Turns HTML node trees into wiki-style markup. The NodeVisitor callbacks append to one
 * StringBuffer, while a VisitorState carries the list prefix, the active macro, a preformatted
 * flag and a paragraph marker from call to call. Node access goes through a NodeAdapter, so the
 * JDOM and XPP instances share the same logic. Paragraphs become blank lines, lists become
 * repeated '#', '*' or '-' prefixes, and bold becomes asterisks. Divs of class panel or code
 * become {panel} and {code} macros, with an optional title or language. The static htmlToText is a
 * separate character scan that yields plain text.
 */
package jira.client;

import java.util.List;

import org.almworks.util.StringUtil;
import org.almworks.util.TypedKey;
import org.jdom.CDATA;

class HtmlTextHandler implements NodeVisitor {
  public static final HtmlTextHandler JDOM_FORMATTER = new HtmlTextHandler(JdomNodeAdapter.INSTANCE);
  public static final HtmlTextHandler XPP_FORMATTER = new HtmlTextHandler(XppNodeAdapter.INSTANCE);
  private static final TypedKey LIST_PREFIX_KEY = TypedKey.create("LI_PREFIX");
  private static final TypedKey FORMATTER_KEY = TypedKey.create("FORMATTER");
  private static final String[] MACRO_NAMES = {"panel", "code"};
  private static final TypedKey NO_PARAGRAPH_BREAK_KEY = TypedKey.create("NO_PARAGRAPH_BREAK");
  private static final TypedKey PREFORMATTED_KEY = TypedKey.create("PREFORMATTED");
  private final NodeAdapter nodeAdapter;

  public HtmlTextHandler(NodeAdapter nodeAdapter) {
    this.nodeAdapter = nodeAdapter;
  }

  @Override
  public boolean startTag(StringBuffer out, Object node, VisitorState state) {
    // Stays true for every tag except an img that is not the smile emoticon and a macro header div
    // whose text was folded into the macro's title.
    boolean ok = true;
    String tagName = nodeAdapter.getTagName(node);
    if ("p".equalsIgnoreCase(tagName)) {
      appendParagraphBreak(out, state);
    } else if ("ul".equalsIgnoreCase(tagName) || "ol".equalsIgnoreCase(tagName)) {
      startList(node, tagName, state);
    } else if ("li".equalsIgnoreCase(tagName)) {
      appendListPrefix(out, state);
    } else if ("div".equalsIgnoreCase(tagName)) {
      ok = handleDivStart(out, node, state);
    } else if ("img".equalsIgnoreCase(tagName)) {
      ok = appendSmiley(node, out);
    } else if ("b".equalsIgnoreCase(tagName)) {
      out.append('*');
    } else if ("pre".equalsIgnoreCase(tagName)) {
      startPreformatted(out, node, state);
    }
    return ok;
  }

  @Override
  public void endTag(StringBuffer out, Object node, VisitorState state) {
    String tagName = nodeAdapter.getTagName(node);
    if ("br".equalsIgnoreCase(tagName)) {
      out.append('\n');
    } else if ("ul".equalsIgnoreCase(tagName) || "ol".equalsIgnoreCase(tagName)) {
      // Removes the prefix outright rather than restoring an enclosing list's prefix.
      state.remove(LIST_PREFIX_KEY);
    } else if ("div".equalsIgnoreCase(tagName)) {
      // A closing macro tag is written on a new line only for divs whose class is exactly panel or
      // code.
      appendMacro(out, node, state);
    } else if ("b".equalsIgnoreCase(tagName)) {
      out.append('*');
    } else if ("pre".equalsIgnoreCase(tagName)) {
      clearPreformatted(state);
    }
  }

  @Override
  public void text(StringBuffer out, Object node, String text, VisitorState state) {
    // CDATA content, and any text while the preformatted flag is set, is copied as is with no
    // trimming.
    if (node instanceof CDATA || state.get(PREFORMATTED_KEY) == Boolean.TRUE) {
      out.append(text);
    } else {
      // strip leading and trailing line breaks and tabs, counting the newlines on each side

      int intentRemoved = 0;
      int cutLeft = 0;
      int contentLen = text.length();
      int cutRight = contentLen;
      int cutRightNL = 0;

      for (; cutLeft < text.length(); cutLeft++) {
        char c = text.charAt(cutLeft);
        if (c == '\n' || c == '\r' || c == '\t') {
          if (c == '\n')
            intentRemoved++;
        } else
          break;
      }

      for (; cutRight > 0; cutRight--) {
        char c = text.charAt(cutRight - 1);
        if (c == '\n' || c == '\r' || c == '\t') {
          if (c == '\n')
            cutRightNL++;
        } else
          break;
      }

      if (intentRemoved >= 2)
        appendParagraphBreak(out, state);

      if (cutLeft == 0 && cutRight == contentLen) {
        out.append(text);
      } else if (cutLeft < cutRight) {
        out.append(text.substring(cutLeft, cutRight));
        if (cutRightNL >= 2)
          out.append('\n').append('\n');
      }
    }
  }

  private void clearPreformatted(VisitorState state) {
    // Mirrors startPreformatted, which sets the flag only once a macro has been recorded under
    // FORMATTER_KEY.
    if (state.get(FORMATTER_KEY) != null) {
      state.remove(PREFORMATTED_KEY);
    }
  }

  private void appendMacro(StringBuffer out, Object node, VisitorState state) {
    // Matches only the exact macro class, case-insensitively, so "panelContent" and "codeHeader"
    // divs close with nothing.
    String cls = nodeAdapter.getAttribute(node, "class", null);
    if (cls != null) {
      for (String macro : MACRO_NAMES) {
        if (macro.equalsIgnoreCase(cls)) {
          appendLineBreak(out, state);
          out.append('{').append(macro).append("}");
          return;
        }
      }
    }
  }

  private void startPreformatted(StringBuffer out, Object node, VisitorState state) {
    // Outside a panel or code macro, pre tags get no special treatment.
    if (state.get(FORMATTER_KEY) != null) {
      int outLen = out.length();
      // When the output does not end in a newline but the text node just before this pre (found by
      // identity among the parent's children) ends with one, a newline is added so the block
      // starts on its own line.
      if (outLen > 0 && out.charAt(outLen - 1) != '\n') {
        Object parent = nodeAdapter.getParent(node);
        if (parent != null) {
          List children = nodeAdapter.getChildren(parent);
          for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child == node) {
              if (i > 0) {
                node = children.get(i - 1);
                if (nodeAdapter.isText(node) && nodeAdapter.getText(node).endsWith("\n")) {
                  out.append('\n');
                  break;
                }
              }
              break;
            }
          }
        }
      }
      state.put(PREFORMATTED_KEY, Boolean.TRUE);
    }
  }

  private boolean appendSmiley(Object node, StringBuffer out) {
    // A missing src defaults to "", so such images return false.
    if (nodeAdapter.getAttribute(node, "src", "").endsWith("emoticons/smile.gif")) {
      out.append(":)");
      return true;
    }
    return false;
  }

  private boolean handleDivStart(StringBuffer out, Object node, VisitorState state) {
    String cls = nodeAdapter.getAttribute(node, "class", null);
    if (cls != null) {
      // For each macro name: a class equal to the name opens "{name", adds the code language,
      // closes with "}" and records the name as the active formatter. A class of name+"Content"
      // marks the output position so the next paragraph break shrinks to one line break. A class
      // of name+"Header" for the active macro rewrites a trailing "}". For example, "{panel}"
      // followed by a header with text "Notes" becomes "{panel:title=Notes}", and false is
      // returned.
      for (String macro : MACRO_NAMES) {
        if (cls.equalsIgnoreCase(macro)) {
          appendLineBreak(out, state);
          out.append('{').append(macro);
          appendCodeLanguage(out, node, macro);
          out.append("}");
          state.put(FORMATTER_KEY, macro);
          break;
        } else if (cls.equals(macro + "Content")) {
          markParagraphStart(out, state);
          break;
        } else if (cls.equals(macro + "Header") && macro.equals(state.get(FORMATTER_KEY))) {
          int sLen = out.length();
          if (sLen > 0 && out.charAt(sLen - 1) == '}') {
            out.delete(sLen - 1, sLen);
            out.append(":title=").append(nodeAdapter.getElementText(node));
            out.append("}");
            return false;
          }
        }
      }
    }
    return true;
  }

  private void appendCodeLanguage(StringBuffer out, Object node, String macro) {
    if ("code".equals(macro)) {
      // The language comes from the first element child of the codeContent div when it is a pre
      // with a class starting with "code-". For example, "code-xml" appends ":xml", giving
      // "{code:xml}", while "code-java" appends nothing.
      Object content = nodeAdapter.findChild(node, "div", "class", "codeContent");
      if (content != null) {
        List children = nodeAdapter.getChildren(content);
        if (children != null && children.size() > 0) {
          Object pre = null;
          for (Object child : children) {
            if (nodeAdapter.isElement(child)) {
              pre = child;
              break;
            }
          }
          if (pre != null && "pre".equalsIgnoreCase(nodeAdapter.getTagName(pre))) {
            String preCls = nodeAdapter.getAttribute(pre, "class", "");
            if (preCls.startsWith("code-")) {
              String lang = preCls.substring(5);
              if (!"java".equalsIgnoreCase(lang))
                out.append(':').append(lang);
            }
          }
        }
      }
    }
  }

  public void appendListPrefix(StringBuffer out, VisitorState state) {
    String prefix = (String) state.get(LIST_PREFIX_KEY);
    // No prefix is written for li outside any ul or ol.
    if (prefix != null && prefix.length() > 0) {
      appendLineBreak(out, state);
      out.append(prefix).append(' ');
    }
  }

  private void startList(Object node, String tagName, VisitorState state) {
    boolean ordered = "ol".equalsIgnoreCase(tagName);
    // Depth comes from the enclosing prefix length plus one, and every character takes the new
    // list's marker. A ul inside an ol with prefix "#" gets "**"; type="square" on a ul uses '-'.
    boolean square = !ordered && "square".equalsIgnoreCase(nodeAdapter.getAttribute(node, "type", null));
    int levelChar = ordered ? '#' : square ? '-' : '*';
    String parentPrefix = (String) state.get(LIST_PREFIX_KEY);
    String newTag = StringUtil.repeatCharacter((char) levelChar, parentPrefix == null ? 1 : parentPrefix.length() + 1);
    state.put(LIST_PREFIX_KEY, newTag);
  }

  private void markParagraphStart(StringBuffer out, VisitorState state) {
    // Stores the current output length; appendParagraphBreak compares against it to detect that
    // nothing has been written since.
    state.put(NO_PARAGRAPH_BREAK_KEY, Integer.valueOf(out.length()));
  }

  private void appendLineBreak(StringBuffer out, VisitorState state) {
    int newlines;
    newlines = 1;
    appendNewlines(out, newlines);
  }

  private void appendParagraphBreak(StringBuffer out, VisitorState state) {
    // When nothing has been written since the marker, only a single line break is ensured.
    // Otherwise the marker is dropped for good, and later breaks are full blank lines.
    Integer marker = (Integer) state.get(NO_PARAGRAPH_BREAK_KEY);
    if (marker != null) {
      if (marker.intValue() == out.length()) {
        appendLineBreak(out, state);
        return;
      } else {
        state.remove(NO_PARAGRAPH_BREAK_KEY);
      }
    }

    appendNewlines(out, 2);
  }

  /**
   * Tops up trailing newlines to minCount instead of always appending. With "abc\n" and minCount
   * 2, one existing newline is found and one more is appended. An empty buffer receives all
   * minCount newlines.
   */
  private static void appendNewlines(StringBuffer out, int minCount) {
    int lastCharIndex = out.length() - 1;
    int numNewlinesBefore;
    for (numNewlinesBefore = 0; numNewlinesBefore < minCount; numNewlinesBefore++) {
      if (numNewlinesBefore > lastCharIndex)
        break;
      if (out.charAt(lastCharIndex - numNewlinesBefore) != '\n')
        break;
    }
    for (int q = minCount - numNewlinesBefore; q > 0; q--)
      out.append('\n');
  }

  /**
   * Text characters are copied; tags are consumed. An opening p tag (any case) ensures a blank
   * line, br adds a newline, and other tags vanish. wasNL is only ever assigned false, so raw
   * newline characters in the input are never copied. Entities are unescaped and the result
   * trimmed. For example, "a<br/>b" gives "a\nb".
   */
  public static String htmlToText(char[] contentChars) {
    StringBuffer textBuf = new StringBuffer(contentChars.length);

    StringBuffer tagBuf = new StringBuffer(20);
    int len = contentChars.length;
    boolean wasNL = false;
    for (int i = 0; i < len; i++) {
      char c = contentChars[i];
      if (c == '\n') {
        if (wasNL)
          appendNewlines(textBuf, 2);
      } else if (c == '<') {
        wasNL = false;
        tagBuf.setLength(0);
        int q = i + 1;
        boolean endTag = false;
        // Skips leading whitespace and slashes after '<'; any slash, as in "</p>", marks an end
        // tag.
        while (q < len) {
          c = contentChars[q];
          if (c == '/') {
            endTag = true;
          } else if (c != ' ' && c != '\n' && c != '\r' && c != '\t')
            break;
          q++;
        }
        while (q < len) {
          c = contentChars[q];
          // The name stops at '/', so "<br/>" still yields "br".
          if (c == '>' || c == '/' || c == ' ' || c == '\t' || c == '\n' || c == '\r')
            break;
          tagBuf.append(c);
          q++;
        }
        while (q < len && contentChars[q++] != '>') ;
        int tlen = tagBuf.length();
        if (tlen == 1) {
          char c0 = tagBuf.charAt(0);
          if ((c0 == 'p' || c0 == 'P') && !endTag) {
            appendNewlines(textBuf, 2);
          }
        } else if (tlen == 2 && "br".equalsIgnoreCase(tagBuf.toString())) {
          textBuf.append('\n');
        }
        i = q - 1;
      } else {
        textBuf.append(c);
        wasNL = (c == '\n');
      }
    }

    String rv = HtmlUtils.unescapeHtml(textBuf.toString(), true);
    rv = rv.trim();
    return rv;
  }
}
