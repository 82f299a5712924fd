// A stand-in for the FlipView library's OverFlipMode (emilsjolander), written for this project from the calls the
// app makes, not the library's code.
package se.emilsjolander.flipview;

public enum OverFlipMode {
	GLOW, RUBBER_BAND
}
