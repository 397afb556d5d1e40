package com.belrazo.binder.ui.vo;

/** An invitee known only by an e-mail address (BaseVo's email). */
public class EmailVo extends BaseVo {
}
