/*
 * Wraps the scapes list of ToSpEntity rows; the getter returns the stored list, which is null
 * until set.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.List;

public class ScapeScreenEntity {

    private List<ToSpEntity> scapes;

    public List<ToSpEntity> getScapes() {
        return scapes;
    }

    public void setScapes(List<ToSpEntity> scapes) {
        this.scapes = scapes;
    }
}
