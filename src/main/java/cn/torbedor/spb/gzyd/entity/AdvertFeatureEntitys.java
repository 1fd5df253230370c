package cn.torbedor.spb.gzyd.entity;

/**
 * One featured advert (advertFeaturedList). Its fields advertId, advertTitle, littleTitle and
 * smallPicUrl are those of LikeAdvertFeatureEntitys_0, the variant the like list uses.
 */
public class AdvertFeatureEntitys extends LikeAdvertFeatureEntitys_0 {
}
