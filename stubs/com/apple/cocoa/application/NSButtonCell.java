// Stand-in for Apple's Cocoa-Java NSButtonCell, which these machines lack.
package com.apple.cocoa.application;

public class NSButtonCell extends NSCell {
}
