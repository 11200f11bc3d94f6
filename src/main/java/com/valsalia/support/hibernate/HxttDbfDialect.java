/*
 * Dialect variant that keeps its parent's settings but paginates queries with a LIMIT clause.
 */
package com.valsalia.support.hibernate;

import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.LimitLimitHandler;

public class HxttDbfDialect extends HxttDialect
{
	public LimitHandler getLimitHandler() {
		return LimitLimitHandler.INSTANCE;
	}
}
