package com.belrazo.binder.model.entity;

/**
 * A feed's reference to a page of the binder (an item whose page is the one referred to).
 */
public class PageReference extends BinderItem {
}
