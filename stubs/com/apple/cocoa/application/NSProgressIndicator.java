// Stand-in for Apple's Cocoa-Java NSProgressIndicator, which these machines lack.
package com.apple.cocoa.application;

public class NSProgressIndicator extends NSView {
	private boolean indeterminate = true;
	private double value;

	public void setIndeterminate(boolean b) {indeterminate = b;}
	public double doubleValue() {return value;}
	public void setDoubleValue(double d) {value = d;}
	/**
	 * startAnimation and stopAnimation do nothing in this stub, unlike Cocoa, where they start and
	 * stop the indicator's animation.
	 */
	public void startAnimation(Object sender) {}
	public void stopAnimation(Object sender) {}
	String describe() {return indeterminate ? "(indeterminate)" : String.format("[%.1f]", value);}
}
