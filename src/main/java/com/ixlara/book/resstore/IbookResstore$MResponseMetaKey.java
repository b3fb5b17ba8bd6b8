/*
 * Names the JSON keys for the error message object and the resource list in a response.
 */
package com.ixlara.book.resstore;

interface IbookResstore$MResponseMetaKey{
	String KErrMsg="message";
	String KResList="appResList";
}
