/*
 * Holds one issue attachment as fixed values and builds its download address once, in the
 * constructor. The date stays as text and is parsed with the stored locale on each getDate call,
 * which toString also makes.
 */
package jira.client;

import java.util.Date;
import java.util.Locale;

public class Attachment {
  private final int id;
  private final String url;
  private final String fileName;
  private final String size;
  private final String author;
  private final String dateString;
  private final Locale locale;

  public Attachment(int id, String baseUrl, String fileUrl, String fileName, String size, String author, String dateString, Locale locale) {
    this.id = id;
    this.locale = locale;
    this.url = buildUrl(baseUrl, fileUrl, fileName);
    this.fileName = fileName;
    this.size = size;
    this.author = author;
    this.dateString = dateString;
  }

  public String getAuthor() {
    return author;
  }

  public String getDateString() {
    return dateString;
  }

  /**
   * Parses on every call instead of caching, so the result depends on DateParser and the locale
   * given at construction.
   */
  public Date getDate() {
    return DateParser.parse(dateString, locale);
  }

  public int getId() {
    return id;
  }

  public String getFileName() {
    return fileName;
  }

  public String getSize() {
    return size;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Joins base URL, /secure/attachment/, the file URL, a slash and the encoded file name; for file
   * URL 10 the tail is /secure/attachment/10/ followed by the encoded name.
   */
  private static String buildUrl(String baseUrl, String fileUrl, String fileName) {
    return baseUrl + "/secure/attachment/" + fileUrl + "/" + UrlBuilder.encode(fileName);
  }

  @Override
  public String toString() {
    return "JA['" + fileName + "' " + size + "b by:" + author + " on:" + dateString + " (" + DateFormats.dateFormat.format(getDate()) + ")]@" + url;
  }
}
