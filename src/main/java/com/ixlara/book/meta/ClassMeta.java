/*
 * Declares an empty interface that has no members and adds no behavior.
 */
package com.ixlara.book.meta;

public interface ClassMeta{
}
