package com.belrazo.binder.ui.annotation.pageview.event;

/**
 * Listener a page view hands to its tools for tool events.
 */
public interface ToolEventListener
{
}
