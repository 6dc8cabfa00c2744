package jira.client;

import javax.xml.parsers.SAXParserFactory;

/**
 * Sets up the XML parser factory once, before the first task parses a page.
 */
class ParserInit {
  /**
   * Guarded by the class lock in initialize.
   */
  private static boolean initialized;

  static synchronized void initialize() {
    if (initialized)
      return;
    // Set before the factory call, so a failing call is not made again.
    initialized = true;
    // loads the parser implementation now rather than in the middle of the first download
    SAXParserFactory.newInstance();
  }

  static void init() {
    initialize();
  }
}
