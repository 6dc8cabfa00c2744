// Stand-in for the host application's file and size helpers: reads whole files and formats byte counts.
package jira.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SizeFormat {
  private SizeFormat() {
  }

  public static byte[] readBytes(File file) throws IOException {
    long length = file.length();
    if (length > Integer.MAX_VALUE)
      throw new IOException("file " + file + " is too large");
    byte[] bytes = new byte[(int) length];
    InputStream in = new FileInputStream(file);
    try {
      int read = 0;
      while (read < bytes.length) {
        int n = in.read(bytes, read, bytes.length - read);
        if (n < 0)
          throw new IOException("unexpected end of " + file);
        read += n;
      }
    } finally {
      StreamUtils.close(in);
    }
    return bytes;
  }

  /**
   * A byte count for people: 512 gives "512 B", 2048 gives "2 KB", 3145728 gives "3.0 MB".
   */
  public static String format(long size) {
    if (size < 1024)
      return size + " B";
    if (size < 1024 * 1024)
      return (size / 1024) + " KB";
    return String.format("%.1f MB", size / (1024.0 * 1024.0));
  }

  /**
   * The text of a resource, or an empty text when it is missing.
   */
  public static String loadText(String resource, ClassLoader loader) {
    java.io.InputStream in = loader == null ? null : loader.getResourceAsStream(resource);
    if (in == null)
      return "";
    try {
      try {
        return new String(in.readAllBytes(), "UTF-8");
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return "";
    }
  }

  /**
   * A size text such as "12 kb", "1.5 MB" or "300" (bytes) in bytes; -1 when it cannot be read.
   */
  public static long parseSize(String text) {
    if (text == null)
      return -1;
    String s = text.trim().toLowerCase();
    long factor = 1;
    if (s.endsWith("kb") || s.endsWith("k")) {
      factor = 1024;
    } else if (s.endsWith("mb") || s.endsWith("m")) {
      factor = 1024 * 1024;
    } else if (s.endsWith("gb") || s.endsWith("g")) {
      factor = 1024L * 1024 * 1024;
    }
    s = s.replaceAll("[a-z]", "").trim();
    try {
      return (long) (Double.parseDouble(s) * factor);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * A file name as shown: trimmed; empty for none.
   */
  public static String formatName(String name) {
    return name == null ? "" : name.trim();
  }
}
