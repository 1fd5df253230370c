package cn.torbedor.spb.gzyd.entity;

/**
 * One goods banner (shangpinMarqueeList): a product of which the banner shows id, title and
 * smallPicUrl; its id opens the product's details.
 */
public class SMarqueesEntity extends ShangpinEntity {
}
