// Stand-in for Apple's Cocoa-Java Foundation class NSRect, which these machines lack.
package com.apple.cocoa.foundation;

public class NSRect {
}
