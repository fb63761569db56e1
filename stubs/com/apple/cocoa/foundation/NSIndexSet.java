// Stand-in for Apple's Cocoa-Java Foundation class NSIndexSet, which these machines lack.
package com.apple.cocoa.foundation;

public class NSIndexSet {
}
