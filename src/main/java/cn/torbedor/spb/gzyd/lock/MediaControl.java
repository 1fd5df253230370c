/*
 * Interface of four no-argument methods for media service connection, component registration and
 * view setup.
 */
package cn.torbedor.spb.gzyd.lock;

public interface MediaControl {

	void connectMediaService();
	
	void unregisterComponent();
	
	void registerComponent();
	
	void initViews();
}
