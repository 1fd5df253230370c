package cn.torbedor.spb.gzyd.fra;

/** AddActivity's membership page (position 0), which the side menu does not open yet. */
public class Fragment1 extends GnoFragment1 {

	@Override
	protected String text() {
		return "会员功能即将上线";
	}
}
