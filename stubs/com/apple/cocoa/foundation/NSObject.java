// Stand-in for Apple's Cocoa-Java Foundation class NSObject, which these machines lack.
package com.apple.cocoa.foundation;

public class NSObject {
}
