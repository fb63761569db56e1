// Stand-in for Apple's Cocoa-Java NSSlider, which these machines lack: its value stays within its
// minimum and maximum.
package com.apple.cocoa.application;

public class NSSlider extends NSControl {
	private double min = 0, max = 100;

	public void setMinValue(double d) {min = d;}
	public void setMaxValue(double d) {max = d;}
	public void setIntValue(int i) {setDoubleValue(i);}
	public void setDoubleValue(double d) {super.setDoubleValue(Math.max(min, Math.min(max, d)));}
}
