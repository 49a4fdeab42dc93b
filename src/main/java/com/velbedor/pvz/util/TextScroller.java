package com.velbedor.pvz.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds all lines of a text and shows a window of visibleRows of them. getLines() returns one
 * buffer that refresh() refills in place; advance() scrolls one line every FRAMES_PER_LINE frames
 * while the text is longer than the window, then starts over. clear() keeps the scroll position,
 * because screens clear and add their lines again on every frame.
 */
public final class TextScroller {
	private static final int FRAMES_PER_LINE = 20;

	private final ArrayList<String> text = new ArrayList<String>();
	private final String[] lines;
	private ScrollListener listener;
	private int top;
	private int frames;

	public TextScroller(int visibleRows) {
		lines = new String[visibleRows];
		Arrays.fill(lines, "");
	}

	public void setListener(ScrollListener listener) {
		this.listener = listener;
	}

	public void clear() {
		text.clear();
	}

	public void addLine(String line) {
		text.add(line);
	}

	public String[] getLines() {
		return lines;
	}

	public void advance() {
		if (++frames < FRAMES_PER_LINE) {
			return;
		}
		frames = 0;
		int hidden = text.size() - lines.length;
		top = top < hidden ? top + 1 : 0;
	}

	public void refresh() {
		for (int i = 0; i < lines.length; i++) {
			lines[i] = top + i < text.size() ? text.get(top + i) : "";
		}
	}
}
