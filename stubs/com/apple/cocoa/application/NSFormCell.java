// Stand-in for Apple's Cocoa-Java NSFormCell (a labelled entry field of a form), which these machines lack.
package com.apple.cocoa.application;

public class NSFormCell extends NSCell {
	String describe() {return stringValue();}
}
