/*
 * Predicate that decides, by position, whether a tag may be selected.
 */
package com.bokecc.flowtag.listener;

public interface TagSelectFilter {
    boolean canSelect(int position);
}
