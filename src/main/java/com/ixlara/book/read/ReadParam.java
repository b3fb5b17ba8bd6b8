/*
 * Declares an empty class that has no members or behavior.
 */
package com.ixlara.book.read;

public class ReadParam{
}
