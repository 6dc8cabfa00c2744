package jira.client;

/**
 * Visitor over the search criterion types; the hint is passed through unchanged.
 */
public interface SearchQueryVisitor {
  Object visit(DateFilter dateFilter, Object hint);

  Object visit(ResolutionFilter resolutionFilter, Object hint);

  Object visit(IdListFilter listFilter, Object hint);

  Object visit(PreciseQuery preciseQuery, Object hint);

  Object visit(TextSearch textSearch, Object hint);

  Object visit(UserFilter userFilter, Object hint);

  Object visit(VersionFilter versionFilter, Object hint);

  Object visit(ParamList paramList, Object hint);
}
