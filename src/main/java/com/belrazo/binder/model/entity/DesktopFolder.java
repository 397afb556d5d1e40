package com.belrazo.binder.model.entity;

/**
 * A folder of the binder that desktop files are imported into.
 */
public class DesktopFolder extends EntityBase {
}
