package jira.client;

/**
 * Names in server data resolved to the items they name.
 */
class TextValues {
  private TextValues() {
  }

  /**
   * The user item of the name, created when missing; null for no name.
   */
  static ItemRef resolve(Transaction txn, String userName) {
    // A transaction that is already an IssueWriter is used as is; any other is wrapped in a new
    // writer.
    IssueWriter writer = txn instanceof IssueWriter ? (IssueWriter) txn :
      new IssueWriter(txn.getDatabase(), txn.getConnectionItem(), null, null);
    return UserSchema.userValueByName(writer, userName);
  }
}
