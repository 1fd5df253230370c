package cn.torbedor.spb.gzyd.fra;

/** The announcements tab (公告); no endpoint serves announcements. */
public class GnoFragment2 extends GnoFragment1 {

	@Override
	protected String text() {
		return "暂无公告";
	}
}
