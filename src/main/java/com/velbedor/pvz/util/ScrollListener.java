package com.velbedor.pvz.util;

/**
 * Marks a screen that shows a TextScroller's lines.
 */
public interface ScrollListener {
}
