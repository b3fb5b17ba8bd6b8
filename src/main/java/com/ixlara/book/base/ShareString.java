/*
 * Wraps a caller-supplied char array plus a logical length so text can be searched and sliced
 * without first building a String. The read methods charAt, indexOf, startsWith, endsWith and
 * substring look only at the first iCount chars. The array is held by reference, so the caller's
 * later writes show through, and SetValue swaps in another buffer. insert may replace the array
 * with a larger one, after which this object no longer shares the caller's buffer.
 */
package com.ixlara.book.base;

public class ShareString {
	/**
	 * May be longer than iCount; chars past iCount are ignored by every read.
	 */
	char[] iValue;
	
	int iCount;
	
    public ShareString(char[] pBuf) {
        this.iValue = pBuf;
        iCount = pBuf.length;
    }
    
    public ShareString(char[] pBuf,int aCount) {
        this.iValue = pBuf;
        iCount = aCount;
    }
	
	private void expandCapacity(int minimumCapacity) {
        // Roughly doubles: length 10 becomes 22. If that overflows to a negative value,
        // Integer.MAX_VALUE is used; if the request is still larger, the requested size wins.
        int newCapacity = (iValue.length + 1) * 2;
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        } else if (minimumCapacity > newCapacity) {
            newCapacity = minimumCapacity;
        }
        char value[] = iValue;
        iValue = new char[newCapacity];
        // Only the live iCount chars are copied into the new array.
        System.arraycopy(value, 0, iValue, 0, iCount);
    }
	
	public int Length(){
		return iCount;
	}
    
    public void SetValue(char[] pValue,int aCount){
    	iValue = pValue;
        iCount = aCount;
    }
    
    public char charAt(int index) {
        if ((index < 0) || (index >= iCount)) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return iValue[index];
    }

    public boolean endsWith(String suffix) {
        // A suffix longer than the content gives a negative offset, which startsWith rejects, so
        // the result is false.
        return startsWith(suffix, iCount - suffix.length());
    }
    
    public int indexOf(int ch) {
        return indexOf(ch, 0);
    }
    
    public int indexOf(int ch, int fromIndex) {
        final int max = iCount;
        final char[] value = iValue;
        if (fromIndex < 0) {
            fromIndex = 0;
        } else if (fromIndex >= iCount) {
            // Note: fromIndex might be near -1>>>1.
            return -1;
        }

        // Chars in the basic plane are compared directly, while larger code points are matched as
        // their two-char surrogate pair.
        if (ch < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
            // handle most cases here (ch is a BMP code point or a
            // negative value (invalid code point))
            for (int i = fromIndex; i < max; i++) {
                if (value[i] == ch) {
                    return i;
                }
            }
            return -1;
        } else {
            if (ch <= Character.MAX_CODE_POINT) {
                char[] surrogatePair = Character.toChars(ch);
                for (int i = fromIndex; i < max; i++) {
                    if (value[i] == surrogatePair[0]) {
                        // A first surrogate in the last position has no partner, so the search
                        // stops with -1.
                        if (i + 1 == max) {
                            break;
                        }
                        if (value[i + 1] == surrogatePair[1]) {
                            return i;
                        }
                    }
                }
            }
            // Values above Character.MAX_CODE_POINT skip the loop and are never found.
            return -1;
        }
    }
    
    public void insert(int offset, String str) {
        if ((offset < 0) || (offset > iCount))
            throw new StringIndexOutOfBoundsException(offset);
        // A null string inserts nothing, but the offset is still range-checked first.
        if (str != null) {
	
		    final int len = str.length();
	        final int newCount = iCount + len;
	        if (newCount > iValue.length)
	            expandCapacity(newCount);
	        // Shifts the tail right by len to open a gap; arraycopy handles the overlap. Inserting
	        // "XY" at 1 into "abcd" moves "bcd" to index 3, then writes "XY" at 1, giving
	        // "aXYbcd".
	        System.arraycopy(iValue, offset, iValue, offset + len,
	                iCount - offset);
	        str.getChars(0, str.length(), iValue, offset);
	        iCount = newCount;
        }       
    }
    
    public boolean startsWith(String prefix, int toffset) {
        char ta[] = iValue;
        int to = toffset;
        int po = 0;
        int pc = prefix.length();
        // Note: toffset might be near -1>>>1.
        if ((toffset < 0) || (toffset > iCount - pc)) {
            return false;
        }
        while (--pc >= 0) {
            if (ta[to++] != prefix.charAt(po++)) {
                return false;
            }
        }
        return true;
    }
    
    public String substring(int beginIndex) {
        return substring(beginIndex, iCount);
    }
    
    public String substring(int beginIndex, int endIndex) {
        if (beginIndex < 0) {
            throw new StringIndexOutOfBoundsException(beginIndex);
        }
        if (endIndex > iCount) {
            throw new StringIndexOutOfBoundsException(endIndex);
        }
        if (beginIndex > endIndex) {
            // The reported index is the negative span length.
            throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
        }
        return new String(iValue,beginIndex,endIndex-beginIndex);
    }
    
    //注意：转化成String的目的是求HashMap的Key的哈希值，所以不能修改原来的共享buff值，否则得不到正确的哈希值。
    @Override
    public String toString() {
    	// Copies only the live range, so the String is independent of later writes to the shared
    	// buffer.
    	char[] pBuf = new char[iCount];
    	System.arraycopy(iValue, 0, pBuf, 0, iCount);
        return new String(pBuf,0, iCount);
    }
}
