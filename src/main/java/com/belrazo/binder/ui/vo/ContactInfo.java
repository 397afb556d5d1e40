package com.belrazo.binder.ui.vo;

/**
 * A contact shown in a pick list: wraps the entity it stands for (a member, relation, ...).
 * It travels between screens as a Parcelable: an entity of the store by its class and ids, an
 * e-mail invitee (BaseVo) by its fields.
 */
public class ContactInfo implements android.os.Parcelable {

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(android.os.Parcel in) {
            String className = in.readString();
            String a = in.readString();
            String b = in.readString();
            String c = in.readString();
            Object entity = null;
            try {
                if (className != null) {
                    Class<?> cls = Class.forName(className);
                    Object o;
                    try {
                        // Entities such as Relation are made from their ids only.
                        o = cls.getConstructor(String.class, String.class).newInstance(a, b);
                    } catch (NoSuchMethodException e) {
                        o = cls.newInstance();
                    }
                    if (o instanceof com.belrazo.binder.model.entity.BaseEntity) {
                        ((com.belrazo.binder.model.entity.BaseEntity) o).setObjectId(a);
                        ((com.belrazo.binder.model.entity.BaseEntity) o).setId(b);
                    } else if (o instanceof BaseVo) {
                        ((BaseVo) o).setId(a);
                        ((BaseVo) o).setName(b);
                        ((BaseVo) o).setEmail(c);
                    }
                    entity = o;
                }
            } catch (ReflectiveOperationException e) {
                com.belrazo.util.Log.w("ContactInfo", "createFromParcel {}: {}", className, e.getMessage());
            }
            return new ContactInfo(entity);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    private final Object entity;

    public ContactInfo(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }

    /** Picked in a selection list; not kept when the contact travels between screens. */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Picked in a list that takes a single contact. */
    private boolean singleSelect;

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** The person this contact stands for; null for an e-mail invitee or other entities. */
    public com.belrazo.binder.model.entity.BaseMember getMember() {
        return entity instanceof com.belrazo.binder.model.entity.BaseMember
                ? (com.belrazo.binder.model.entity.BaseMember) entity : null;
    }

    /** The person's shown name, or the e-mail invitee's name. */
    public String getName() {
        if (entity instanceof com.belrazo.binder.model.entity.BaseMember) {
            return com.belrazo.binder.ui.util.NameUtils.getDisplayName((com.belrazo.binder.model.entity.BaseMember) entity);
        }
        return entity instanceof BaseVo ? ((BaseVo) entity).getName() : null;
    }

    /** The id of the entity; null for other objects. */
    public String getId() {
        if (entity instanceof com.belrazo.binder.model.entity.BaseEntity) {
            return ((com.belrazo.binder.model.entity.BaseEntity) entity).getId();
        }
        return entity instanceof BaseVo ? ((BaseVo) entity).getId() : null;
    }

    /** A tag contact has no page of its own in this build, so the tap is only logged. */
    public void openTag() {
        com.belrazo.util.Log.i("ContactInfo", "openTag: {}", entity);
    }

    /** The e-mail of the person, or of the e-mail invitee; null for other entities. */
    public String getEmail() {
        if (entity instanceof com.belrazo.binder.model.entity.BaseMember) {
            return ((com.belrazo.binder.model.entity.BaseMember) entity).getEmail();
        }
        return entity instanceof BaseVo ? ((BaseVo) entity).getEmail() : null;
    }

    /** The user id of a contact (an entry of the user's contact list or relations); null otherwise. */
    public String getContactId() {
        return entity instanceof com.belrazo.binder.model.entity.Contact || entity instanceof com.belrazo.binder.model.entity.Relation
                ? ((com.belrazo.binder.model.entity.BaseMember) entity).getUserId() : null;
    }

    /** The person's unique id in the org; null for other entities. */
    public String getUniqueId() {
        return entity instanceof com.belrazo.binder.model.entity.BaseMember
                ? ((com.belrazo.binder.model.entity.BaseMember) entity).getUniqueId() : null;
    }

    /** The person's phone number; null for other entities. */
    public String getPhone() {
        return entity instanceof com.belrazo.binder.model.entity.BaseMember
                ? ((com.belrazo.binder.model.entity.BaseMember) entity).getPhoneNumber() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Entities that are neither in the store nor e-mail invitees arrive as null. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        if (entity instanceof com.belrazo.binder.model.entity.BaseEntity) {
            com.belrazo.binder.model.entity.BaseEntity e = (com.belrazo.binder.model.entity.BaseEntity) entity;
            dest.writeString(entity.getClass().getName());
            dest.writeString(e.getObjectId());
            dest.writeString(e.getId());
            dest.writeString(null);
        } else if (entity instanceof BaseVo) {
            BaseVo vo = (BaseVo) entity;
            dest.writeString(entity.getClass().getName());
            dest.writeString(vo.getId());
            dest.writeString(vo.getName());
            dest.writeString(vo.getEmail());
        } else {
            dest.writeString(null);
            dest.writeString(null);
            dest.writeString(null);
            dest.writeString(null);
        }
    }
}
