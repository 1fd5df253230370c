// Stand-in for MobTools' UIHandler: sharing goes through Android's own chooser, which needs no handler.
package m.framework.utils;

public class UIHandler {
	public static boolean prepare() {
		return true;
	}
}
