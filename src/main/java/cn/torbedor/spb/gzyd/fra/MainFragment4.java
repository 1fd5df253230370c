package cn.torbedor.spb.gzyd.fra;

/** The fourth bottom tab's page; the tab only says it is coming. */
public class MainFragment4 extends GnoFragment1 {

	@Override
	protected String text() {
		return "即将上线，敬请期待";
	}
}
