package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A user of a live meet's roster.
 */
@Parcel
public class RosterVO extends UserVO {
}
