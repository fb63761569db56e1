// Stand-in for Apple's Cocoa-Java NSTextFieldCell, which these machines lack.
package com.apple.cocoa.application;

public class NSTextFieldCell extends NSCell {
}
