package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Relation;

import org.parceler.Parcel;

/** A relation as screens pass it on: the ids that find it in the local store again. */
@Parcel
public class RelationVO {
    String objectId;
    String itemId;

    public static RelationVO from(Relation relation) {
        RelationVO vo = new RelationVO();
        vo.setRelation(relation);
        return vo;
    }

    public void setRelation(Relation relation) {
        objectId = relation.getObjectId();
        itemId = relation.getId();
    }

    public Relation getRelation() {
        return new Relation(objectId, itemId);
    }

    public Relation toRelation() {
        return getRelation();
    }
}
