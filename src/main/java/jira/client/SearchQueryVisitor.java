/*
 * Declares a visit method for each search criterion type, so a caller can process any criterion
 * with its own result type R and a hint H it passes in.
 */
package jira.client;

public interface SearchQueryVisitor<R, H> {
  R visit(DateFilter dateFilter, H hint);

  R visit(ResolutionFilter resolutionFilter, H hint);

  R visit(IdListFilter listFilter, H hint);

  R visit(PreciseQuery preciseQuery, H hint);

  R visit(TextSearch textSearch, H hint);

  R visit(UserFilter userFilter, H hint);

  R visit(VersionFilter versionFilter, H hint);

  R visit(ParamList paramList, H hint);
}
