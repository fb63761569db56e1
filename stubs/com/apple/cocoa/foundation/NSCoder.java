// Stand-in for Apple's Cocoa-Java Foundation class NSCoder, which these machines lack.
package com.apple.cocoa.foundation;

public class NSCoder {
}
