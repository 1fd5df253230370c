package cn.torbedor.spb.gzyd.helps;

/**
 * The update dialog for checkVersion's method "1": a required update, so the dialog offers no way
 * past it.
 */
public class ZDYDialogtoHelps extends ZDYDialogHelps {

	@Override
	protected boolean skippable() {
		return false;
	}
}
