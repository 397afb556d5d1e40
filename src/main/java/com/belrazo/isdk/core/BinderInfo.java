package com.belrazo.isdk.core;

/** What the server tells a new user before sign-up (the onboarding view model keeps it). */
public class BinderInfo {
}
