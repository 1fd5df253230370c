package cn.torbedor.spb.gzyd.fra;

/**
 * Page two of the shopping street, made by the same newInstance factory as page one.
 */
public class ListViewFragment2 extends ListViewFragment1 {
}
