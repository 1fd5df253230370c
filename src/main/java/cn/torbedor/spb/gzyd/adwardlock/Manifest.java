/*
 * Holds one custom permission name as a string constant inside a nested permission class.
 */
package cn.torbedor.spb.gzyd.adwardlock;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_APN_SETTINGS="permission.WRITE_APN_SETTINGS";
    }
}
