package cn.torbedor.spb.gzyd.fra;

/** ReleaseAdvertActivity's page; no endpoint takes adverts yet. */
public class BusFragment1 extends GnoFragment1 {

	@Override
	protected String text() {
		return "发布广告即将上线";
	}
}
