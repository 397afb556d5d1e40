package com.belrazo.binder.ui.annotation.pageview.tool;

/**
 * Signs a signature field: the drawn signature image is placed like a signature field.
 */
public class SignTool extends SignatureTool
{
}
