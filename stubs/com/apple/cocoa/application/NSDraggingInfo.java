// Stand-in for Apple's Cocoa-Java NSDraggingInfo, which these machines lack (named in signatures only).
package com.apple.cocoa.application;

public interface NSDraggingInfo {
}
